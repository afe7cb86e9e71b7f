/*
 * Keeps the Bluetooth LE connection state for one device and runs a request/response exchange over
 * it. sendData resets the completion flag, writes the first chunk through writePacket, then polls
 * mIsReceiveFinish every 500 ms until it is set or the timeout passes. handleCharacteristicChanged
 * fills receiveBuffer from notifications and sets that flag once a whole frame has arrived. The
 * buffer, its length and the flag are shared between the thread that delivers notifications and
 * the thread blocked in sendData. The static accessors give LeGattCallback and LocalBinder access
 * to these fields. mBluetoothAdapter, mBluetoothGatt and writeCharacteristic must be assigned
 * before sendData is called.
 */
package com.zenrebex.pos.library.bluetooth4;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import garteto.BluetoothDeviceInfo;
import garteto.DataListener;
import garteto.DebugLog;
import garteto.LeGattCallback;
import garteto.LocalBinder;

/**
 * Service for managing connection and data communication with a GATT server hosted on a
 * given Bluetooth LE device.
 */
public class BluetoothLeService extends Service {

    public static final String TAG = BluetoothLeService.class.getSimpleName();

    private static final int STATE_DISCONNECTED = 0;// 蓝牙未连接

    /**
     * Starts as STATE_DISCONNECTED, the only state constant declared here.
     */
    public int              mConnectionState      = STATE_DISCONNECTED;// 连接状态

    public BluetoothManager mBluetoothManager;
    public BluetoothAdapter mBluetoothAdapter;
    public BluetoothGatt    mBluetoothGatt;
    public DataListener     mDataListener;

    public BluetoothDeviceInfo mStatusListener;

    public BluetoothGattCharacteristic writeCharacteristic    = null;// 写操作服务特征码
    public BluetoothGattCharacteristic notifyCharacteristic       = null;// 通知特征码

    /**
     * Fixed at 2048 bytes. A frame that would grow past this makes System.arraycopy throw
     * IndexOutOfBoundsException.
     */
    public byte[]       receiveBuffer = new byte[2048];// 接收缓存数据
    public int          receiveLength = 0;// 接收数据的长度

    /**
     * volatile because the notification thread writes it while sendData reads it in its polling
     * loop.
     */
    public volatile boolean mIsReceiveFinish = false;// 数据接收完毕标识
    /**
     * Holds the bytes left after the first 20 of the last write, or null when everything fit in
     * one chunk.
     */
    public byte[]       mPendingData = null; // 待发送的数据，一次没有发完的数据

    public boolean      writeReady = false;// 写就绪标识

    public final BluetoothGattCallback mGattCallback = new LeGattCallback(BluetoothLeService.this);

    public final IBinder mBinder = new LocalBinder(BluetoothLeService.this);

    public static String getTag() {
        return TAG;
    }

    public static byte[] getmPendingData(BluetoothLeService service) {
        return service.mPendingData;
    }

    /**
     * Sends only the first chunk of data; any remainder is left in mPendingData.
     */
    public static boolean sendPacket(BluetoothLeService service, byte[] data) {
        return service.writePacket(data);
    }

    public static BluetoothGatt getmBluetoothGatt(BluetoothLeService service) {
        return service.mBluetoothGatt;
    }

    public static BluetoothDeviceInfo getmStatusListener(BluetoothLeService service) {
        return service.mStatusListener;
    }

    public static DataListener getmDataListener(BluetoothLeService service) {
        return service.mDataListener;
    }

    /**
     * Returns the value passed in, not the previous one.
     */
    public static boolean setWriteReady(BluetoothLeService service, boolean writeReady) {
        service.writeReady = writeReady;
        return writeReady;
    }

    public static BluetoothGattCharacteristic setNotifyCharacteristic(BluetoothLeService service, BluetoothGattCharacteristic notifyCharacteristic) {
        service.notifyCharacteristic = notifyCharacteristic;
        return notifyCharacteristic;
    }

    public static BluetoothGattCharacteristic setWriteCharacteristic(BluetoothLeService service, BluetoothGattCharacteristic writeCharacteristic) {
        service.writeCharacteristic = writeCharacteristic;
        return writeCharacteristic;
    }

    public static void handleCharacteristicChanged(BluetoothLeService service, String action, BluetoothGattCharacteristic characteristic) {

        Intent intent = new Intent(action);

            final byte[] data = characteristic.getValue();
            if (data != null && data.length > 0) {
                Log.i(TAG, "onCharacteristicChanged characteristic = " + bytesToHex(data));

                // 检测串口数据
                if (data.length >= 5 && (char) (data[0] & 0xff) == 'A' && (char) (data[1] & 0xff) == 'F' && (char) (data[4] & 0xff) == 'O') {//如果包头为AF且第5字节为O
                    // Restarting at offset 0 makes a new frame overwrite any leftover partial
                    // data. Chunks without this header are appended after the bytes already
                    // received.
                    service.receiveLength = 0;//重新开始接收
                }

                System.arraycopy(data, 0, service.receiveBuffer, service.receiveLength, data.length);
                service.receiveLength += data.length;

                // 长度字段：第3字节为高位，第4字节为低位
                int dataLen = (char) (service.receiveBuffer[3] & 0xff) + (((char) (service.receiveBuffer[2] & 0xff)) << 8);
                DebugLog.log(TAG, "dataLen::" + dataLen);
                if (service.receiveLength >= (6 + dataLen)) {
                    service.mIsReceiveFinish = true;
                }else {
                    service.mIsReceiveFinish = false;
                }
            }
    }

    public static boolean isWriteReady(BluetoothLeService service) {
        return service.writeReady;
    }

    /**
     * Splits at 20 bytes. For example, 45 bytes of data sends bytes 0 to 19 and keeps 25 in
     * mPendingData, while 20 or fewer bytes are sent whole and mPendingData is cleared.
     */
    private boolean writePacket(final byte[] data) {

        // 拆包发送
        byte[] packets;
        if (data.length > 20) {
            packets = new byte[20];
            System.arraycopy( data, 0, packets, 0, 20);
            mPendingData = new byte[data.length - 20];
            System.arraycopy(data, 20, mPendingData, 0, data.length - 20);
        }else {
            packets = new byte[data.length];
            System.arraycopy(data, 0, packets, 0, data.length);
            mPendingData = null;
        }

        DebugLog.log(TAG, "sendPacketData data.length = " + packets.length);
        DebugLog.log(TAG, "sendPacketData data::< " + DebugLog.toHex(packets) + " >");
        writeCharacteristic.setValue(packets);
        // BluetoothGatt.writeCharacteristic only reports whether the write was started; delivery
        // completes later through the GATT callback.
        boolean status = mBluetoothGatt.writeCharacteristic(writeCharacteristic);
        Log.e(TAG, "writeCharacteristic :" + status);

        return status;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Closes the GATT connection once the last client unbinds.
        closeGatt();
        return super.onUnbind(intent);
    }

    public final void closeGatt() {
        Log.i(TAG, "close");
        if (mBluetoothGatt == null) {
            return;
        }
        mBluetoothGatt.close();
    }

    /**
     * 发送数据
     *
     * @param data 要发送的数据
     * @param outTime 超时时间outTime秒
     * @return 接收到的数据，超时返回{0x30, 0x37}，发送失败或未初始化返回null
     */
    public final byte[] sendData(byte[] data, int outTime) {
        Log.i(TAG, "enter sendData ...");

        if (data == null) {
            return null;
        }

        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return null;
        }

        // 发送数据
        long sendTime = System.currentTimeMillis();

        boolean isTimeOut = false;// 是否超时标识

        // Clearing the flag before writing stops a completion left over from an earlier reply from
        // ending this wait at once.
        mIsReceiveFinish = false;// 接收标识归零

        if (!writePacket(data)) {// 发送数据出错
            DebugLog.error(TAG, "sendPacketData Failed!");
            return null;
        }

        long curTime = 0;
        DebugLog.log(TAG, "outTime* 1000::" + outTime * 1000);
        while (true) {

            // Sleeping before each check means even an immediate reply waits 500 ms. With outTime
            // 5 the loop exits on the first check after 5000 ms, so up to about 5500 ms.
            SystemClock.sleep(500);

            curTime = System.currentTimeMillis();

            DebugLog.log(TAG, "BLE wait recv(isReceiveFinish).curTime::" + curTime);
            if (curTime - sendTime > outTime * 1000) {// 超时
                DebugLog.log(TAG, "\u8d85\u65f6(curTime - sendTime)>outTime * 1000::" + (curTime - sendTime) + ">" + outTime * 1000);
                DebugLog.log(TAG, "curTime::" + curTime);
                DebugLog.log(TAG, "sendTime.in.while::" + sendTime);
                isTimeOut = true;
                break;
            } else {// 接收完毕
                if (mIsReceiveFinish) {
                    DebugLog.log(TAG, "sendData >> while isReceiveFinish == true >> break");
                    break;
                }
            }
        }

        DebugLog.log(TAG, "isTimeOut::" + isTimeOut);
        if (isTimeOut) {// 超时返回
            // This fixed two-byte array is returned on timeout, while null means the request was
            // not sent.
            return new byte[]{0x30, 0x37};
        }

        // 数据接收完毕，复制接收的数据
        byte[] receiveDataBuffer = null;

        // Copies all receiveLength bytes, including any that arrived beyond the declared frame
        // length.
        receiveDataBuffer = new byte[receiveLength];
        System.arraycopy(receiveBuffer, 0, receiveDataBuffer, 0, receiveDataBuffer.length);

        return receiveDataBuffer;
    }

    /**
     * byte[] to HexString
     */
    private static String bytesToHex(byte[] b) {
        if (b == null) {
            return "";
        }
        String result = "";
        for (byte aB : b) {
            // Integer.toHexString sign-extends negative bytes, so only the last two digits are
            // kept. For example, -100 gives "ffffff9c", trimmed to "9C", and 5 gives "5", padded
            // to "05".
            String hex = Integer.toHexString(aB);
            int length = hex.length();
            if (length > 2) {
                hex = hex.substring(length - 2).toUpperCase();
            } else if (length == 1) {
                hex = "0" + hex.toUpperCase();
            } else {
                hex = hex.toUpperCase();
            }
            result += hex;
        }
        return result;
    }

}

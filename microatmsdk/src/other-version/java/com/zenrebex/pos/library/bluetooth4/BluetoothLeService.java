/*
 * Sends commands to a Bluetooth LE device and collects its reply frames. sendData writes the first
 * 20-byte chunk through sendPacketData, keeping the rest in remainingData, then polls every 500
 * ms. It stops when handleCharacteristicChanged has assembled a whole frame in receiveBuffer or
 * when the timeout passes. The static helpers take the service as an argument and give outside
 * code access to its fields. bluetoothAdapter, bluetoothGatt and writeCharacteristic must be set
 * before sendData can send anything, and unbinding closes the GATT connection.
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

import garteto.CallbackHandler;
import garteto.GattCallback;
import garteto.LocalBinder;
import garteto.Logger;
import garteto.ServiceListener;

// Service for managing connection and data communication with a GATT server hosted on a
// given Bluetooth LE device.
public class BluetoothLeService extends Service {

    public final static String TAG = BluetoothLeService.class.getSimpleName();

    public int connectionState = 0;

    public String deviceAddress;

    public BluetoothManager bluetoothManager;
    public BluetoothAdapter bluetoothAdapter;
    public BluetoothGatt bluetoothGatt;
    public BluetoothGattCharacteristic writeCharacteristic = null;
    public BluetoothGattCharacteristic notifyCharacteristic = null;

    public boolean writeFinished = false;

    //com数据接收缓冲区
    public byte[] receiveBuffer = new byte[2048];
    /**
     * Number of bytes of the current frame held in receiveBuffer; it is reset to 0 when a
     * frame-start packet arrives.
     */
    public int receiveLength = 0;
    /**
     * Volatile, so the polling loop in sendData sees the value set by handleCharacteristicChanged
     * when the two run on different threads.
     */
    public volatile boolean isReceiveFinish = false;

    /**
     * Bytes of the last command beyond its first 20, or null when the command fit in one packet.
     */
    public byte[] remainingData = null;

    public CallbackHandler callbackHandler;

    public ServiceListener serviceListener;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Closes the GATT connection once all clients have unbound.
        close();
        return super.onUnbind(intent);
    }

    public final BluetoothGattCallback gattCallback = new GattCallback(BluetoothLeService.this);

    public final IBinder binder = new LocalBinder(BluetoothLeService.this);

    public final void close() {
        Log.i(TAG, "close");
        if (this.bluetoothGatt == null) {
            return;
        }
        this.bluetoothGatt.close();
    }

    //send long data
    public final byte[] sendData(byte[] command, int outTime) {

        Log.i(TAG, "enter sendData ...");
        byte[] resultData = null;
        // Returns null, not an empty array, when there is no command, no adapter or GATT, or the
        // first packet could not be written.
        if (command == null) {
            return resultData;
        }

        boolean isTimeOut = false;
        if (this.bluetoothAdapter == null || bluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return resultData;
        }

        long sendTime = System.currentTimeMillis();

        // Cleared before writing, so a completion flag left over from the previous reply is not
        // taken as this one's.
        isReceiveFinish = false;

        if (!sendPacketData(command)) {
            Logger.error(TAG, "sendPacketData Failed!");
            return resultData;
        }

        // outTime is in seconds; for example 5 gives a 5000 ms limit. With 500 ms sleeps, the
        // limit is noticed on the first wake after it passes, about 5500 ms in.
        int outTime1000 = outTime * 1000;
        Logger.debug(TAG,"outTime* 1000::"+outTime1000);
        while (true)
        {
            SystemClock.sleep(500L);

            long curTime = System.currentTimeMillis();
            Logger.debug(TAG,"BLE wait recv(isReceiveFinish)."+"curTime::"+curTime);
            // The timeout is tested before isReceiveFinish, so if both hold on the same wake the
            // call reports a timeout.
            if (curTime - sendTime > outTime1000)
            {
                Logger.debug(TAG,"超时(curTime - sendTime)>outTime * 1000::"+(curTime - sendTime)+">"+(outTime1000));
                Logger.debug(TAG,"curTime::"+curTime);
                Logger.debug(TAG,"sendTime.in.while::"+sendTime);
                isTimeOut = true;
                break;
            } else if(isReceiveFinish){
                Logger.debug(TAG,"sendData >> while isReceiveFinish == true >> break");
                break;
            }
        }

        Logger.debug(TAG,"isTimeOut::"+isTimeOut);
        if(isTimeOut){
            // On timeout the caller gets this fixed two-byte marker rather than null, so a timeout
            // is told apart from a reply by its content.
            resultData = new byte[] {0x30,0x37};    //TIME OUT!
        }else{
            // Copies every byte gathered since the last frame start, which can be more than the
            // declared frame length.
            resultData = new byte[receiveLength];
            System.arraycopy(receiveBuffer, 0, resultData, 0, receiveLength);
        }

        return resultData;
    }

    // writes at most 20 bytes; the rest is kept in remainingData for the next write
    private boolean sendPacketData(byte[] command) {
        boolean sendFlag = false;

        byte[] sendPackage = null;
        // For example, a 50-byte command sends bytes 0..19 now and leaves 30 bytes in
        // remainingData. A command of 20 bytes or fewer is sent whole and clears remainingData.
        if (command.length > 20) {
            sendPackage = new byte[20];
            System.arraycopy(command, 0, sendPackage, 0, 20);
            this.remainingData = new byte[command.length - 20];
            System.arraycopy(command, 20, this.remainingData, 0, command.length - 20);
        } else {
            sendPackage = new byte[command.length];
            System.arraycopy(command, 0, sendPackage, 0, command.length);
            this.remainingData = null;
        }

        Logger.debug(TAG, "sendPacketData data.length = " + sendPackage.length);
        //print byte[]
        Logger.debug(TAG, "sendPacketData data::< " + Logger.bytesToHex(sendPackage) + " >");

        this.writeCharacteristic.setValue(sendPackage);
        // The result only tells whether the write was started; completion is reported later
        // through the GATT callback.
        sendFlag = this.bluetoothGatt.writeCharacteristic(this.writeCharacteristic);

        Log.e(TAG, "writeCharacteristic :" + sendFlag);
        return sendFlag;

    }

    private static String toHexString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        String result = "";
        for (byte b : bytes) {
            // Integer.toHexString sign-extends negative bytes, so -128 gives ffffff80 and only the
            // last two digits are kept. A value of 10 gives a, which is padded to 0A.
            String hex = Integer.toHexString(b);
            if(hex.length() > 2) {
                hex = hex.substring(hex.length() - 2).toUpperCase();
            } else if (hex.length() == 1) {
                hex = "0" + hex.toUpperCase();
            } else {
                hex = hex.toUpperCase();
            }
            result = result + hex;
        }


        return result;
    }

    public static BluetoothGatt getBluetoothGatt(BluetoothLeService service)
    {
        return service.bluetoothGatt;
    }

    public static BluetoothGattCharacteristic setWriteCharacteristic(BluetoothLeService service, BluetoothGattCharacteristic characteristic)
    {
        service.writeCharacteristic = characteristic;
        // Each setter returns its argument.
        return characteristic;
    }

    public static BluetoothGattCharacteristic setNotifyCharacteristic(BluetoothLeService service, BluetoothGattCharacteristic characteristic)
    {
        service.notifyCharacteristic = characteristic;
        return characteristic;
    }


    public static void handleCharacteristicChanged(BluetoothLeService service, String action, BluetoothGattCharacteristic characteristic)
    {

        Intent intent = new Intent(action);
        byte[] value = characteristic.getValue();
        // Null or empty notifications are ignored, leaving receiveLength and isReceiveFinish
        // unchanged.
        if ((value != null) && (value.length > 0))
        {
            Log.i(service.TAG, "onCharacteristicChanged characteristic = " + toHexString(value));
            // a packet starting with 'A','F' and 'O' at index 4 begins a new frame
            if (value.length > 4 && (0xFF & value[0]) == 65 && (0xFF & value[1]) == 70 && (0xFF & value[4]) == 79)
            {
                // Any packet without this header is appended after the bytes already held.
                service.receiveLength = 0;
            }
            // A packet that would overflow the 2048-byte buffer is dropped whole, and neither
            // receiveLength nor isReceiveFinish changes. For example, with 2040 bytes held, a
            // 20-byte packet exceeds the 8 free bytes.
            if (service.receiveLength < 0 || value.length > service.receiveBuffer.length - service.receiveLength)
            {
                Log.w(service.TAG, "onCharacteristicChanged packet exceeds receive buffer, dropped");
                return;
            }
            System.arraycopy(value, 0, service.receiveBuffer, service.receiveLength, value.length);
            service.receiveLength += value.length;
            // frame is complete once the big-endian length at bytes 2..3 plus 6 bytes has arrived
            byte data1 = service.receiveBuffer[2];
            byte data2 = service.receiveBuffer[3];
            int dataLen = ((0xFF & data1) << 8) + (0xFF & data2);
            Logger.debug(TAG,"dataLen::"+dataLen);
            // For example, bytes 0x01 0x2C give dataLen 300, so the frame is complete once 306
            // bytes are held, counted from the frame start.
            if (service.receiveLength >= dataLen + 6)
            {
                service.isReceiveFinish = true;
            }
            else
            {
                // Reset so that a frame still being collected is not reported as finished.
                service.isReceiveFinish = false;
            }

        }
    }

    public static boolean setWriteFinished(BluetoothLeService service, boolean writeFinished)
    {
        service.writeFinished = writeFinished;
        return writeFinished;
    }

    public static boolean isWriteFinished(BluetoothLeService service)
    {
        return service.writeFinished;
    }

    public static CallbackHandler getCallbackHandler(BluetoothLeService service)
    {
        return service.callbackHandler;
    }

    public static ServiceListener getServiceListener(BluetoothLeService service)
    {
        return service.serviceListener;
    }

    public static String getTag()
    {
        return TAG;
    }

    public static byte[] getRemainingData(BluetoothLeService service)
    {
        return service.remainingData;
    }

    /**
     * Treats data as a fresh command: its first 20 bytes go out, and the rest replaces
     * remainingData.
     */
    public static boolean sendPacket(BluetoothLeService service, byte[] data)
    {
        return service.sendPacketData(data);
    }

}

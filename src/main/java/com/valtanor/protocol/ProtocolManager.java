/*
 * Runs one request and reply exchange with a device over a CommWrapper, with each transmission
 * confirmed by a single ackByte. sendFieldSet sends messages[0]'s field lengths string and then
 * its serialized bytes, each preceded by its size as decimal text. It then reads the reply's
 * sizes, lengths and data the same way and parses them into messages[1]. sendString writes and
 * then awaits the device's ack, while receiveString reads and then writes one, both through
 * acknowledge.
 */
package com.valtanor.protocol;

import android.util.Log;
import com.valtanor.bluetooth.CommWrapper;

import java.io.ByteArrayOutputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.concurrent.locks.ReentrantLock;

final public class ProtocolManager {

    static String TAG = "VelsaTra.ProtocolManager";

    static ReentrantLock lock = new ReentrantLock();

    /**
     * The byte exchanged to confirm each transmission: it is expected back from the device after
     * every write here, and written to the device after every read.
     */
    private static byte ackByte = 89;

    /**
     * Reads into a fresh buffer of max bytes and, if the read succeeds, writes ackByte back. It
     * returns the read count with the text in bufOut[0]; it returns -1 for a negative max, a
     * failed allocation or a failed read, and 0 with bufOut[0] null if the ack can't be sent. A
     * null bufOut returns 0 without reading.
     */
    private static int receiveString(CommWrapper comm, String[] bufOut, int max) {
        if (bufOut == null){
            return 0;
        }

        if (max < 0) {
            Log.e(TAG, "Invalid length received from device");
            return -1;
        }

        byte tempBuf[];
        try {
            tempBuf = new byte[max];
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "Unable to allocate receive buffer");
            return -1;
        }
        int res = comm.read(tempBuf, Boolean.TRUE);
        if (res < 0) {
            Log.e(TAG, "Unable to receive from device");
            res = -1;
        } else {
            Boolean isAck = acknowledge(comm, false);
            if (isAck != Boolean.TRUE) {
                bufOut[0] = null;
                res = 0;
            } else {
                // Only the res bytes actually read form the string, decoded with the platform
                // default charset.
                bufOut[0] = new String(tempBuf, 0, res);
            }
        }

        return res;
    }

    /**
     * Unless readAck is FALSE, reads one byte and requires it to equal ackByte; otherwise writes
     * ackByte. Returns TRUE on success.
     */
    private static Boolean acknowledge(CommWrapper comm, Boolean readAck) {
        Boolean res = Boolean.TRUE;
        // This is an identity test: an autoboxed false is Boolean.FALSE, so acknowledge(comm,
        // false) takes the write branch.
        if (readAck != Boolean.FALSE) {
            byte[] testAck = new byte[1];
            // The read's count is ignored; testAck starts at 0, which differs from ackByte, so a
            // read that stores nothing counts as a missing ack.
            comm.read(testAck, Boolean.FALSE);
            if (testAck[0] != ackByte) {
                Log.e(TAG, "Unable to acknowledge transmission to device");
                res = Boolean.FALSE;
            }
        } else {
            res = comm.write(new byte[]{ackByte});
            if (res != Boolean.TRUE) {
                Log.e(TAG, "Unable to acknowledge transmission to device");
            }
        }
        return res;
    }

    /**
     * Writes str in the default charset and then reads the device's ack. A charset failure returns
     * FALSE without logging, and a write failure skips the ack.
     */
    private static Boolean sendString(CommWrapper comm, String str) {

        String encodingName;
        Boolean res;
        try {
            encodingName = Charset.defaultCharset().displayName();
            res = comm.write(str.getBytes(encodingName));
        } catch (UnsupportedEncodingException e) {
            res = Boolean.FALSE;
            return res;
        }

        if (res != Boolean.TRUE) {
            Log.e(TAG, "Unable to send to device");
            res = Boolean.FALSE;
            return res;
        }

        res = acknowledge(comm, true);
        return res;
    }


    // Locks the shared resource until we're done parsing it.
    public static Boolean sendFieldSet(CommWrapper comm, ProtocolMessage[] messages) {
        // Acquire the lock to be able to modify values of earlier stored params
        LockGuard lockGuard = new LockGuard((byte) 0);

        // messages[0] is sent, messages[1] receives the reply.
        ProtocolMessage topMessage = messages[0];
        // Returns TRUE only if every transfer succeeds and parsing the reply succeeds; messages[0]
        // is sent and messages[1] is filled, so the array needs at least two entries.
        StringWriter writer = new StringWriter();
        // Lengths are taken before writeTo: in FindRequest and Reply, writeBodyLengths serializes
        // the body, sets the hmac and keeps the bytes pending, so the later writeTo sends those
        // pending bytes.
        topMessage.writeLengthsTo(writer);
        String lenStr = writer.toString();
        int lenStrLength = lenStr.length();
        Boolean res;

        // Transmit 1.1: Transmit length of transmission 1.
        Log.d(TAG, "Sending field size length");
        // Example: a lengths string "1.64." is 5 characters, so "5" is sent and acknowledged, then
        // "1.64." itself.
        res = sendString(comm, Integer.toString(lenStrLength));
        if (res != Boolean.TRUE) {
            Log.e(TAG, "Unable to send data size for fldsz");
            // Each return path releases the guard before returning false.
            lockGuard.releaseIfHeld();
            return false;
        }

        // Transmit 1.2:  Transmit data 1.
        Log.d(TAG, "Sending field size data");
        res = sendString(comm, lenStr);
        if (res != Boolean.TRUE) {
            Log.e(TAG, "Unable to fldsz data");
            lockGuard.releaseIfHeld();
            return false;
        }

        // Transmit 2.1:  Transmit length of transmission 2.
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        topMessage.writeTo(byteStream);
        byte msgData[] = byteStream.toByteArray();
        int msgBodyLen = msgData.length;
        Log.d(TAG, "Sending data length");
        res = sendString(comm, Integer.toString(msgBodyLen));
        if (res != Boolean.TRUE) {
            Log.e(TAG, "Unable to data len transmission");
            lockGuard.releaseIfHeld();
            return false;
        }

        // Transmit 2.2:  Transmit the fully crafted send buffer
        Log.d(TAG, "Sending data ");
        // The body goes out as raw bytes rather than through sendString, but the device's ack is
        // still required.
        Boolean bOk = comm.write(msgData);
        if (bOk != Boolean.TRUE) {
            Log.e(TAG, "Unable to send to device");
            res = Boolean.FALSE;
        } else {
            res = acknowledge(comm, true);
        }
        if (res != Boolean.TRUE) {
            Log.e(TAG, "Unable to send data transmission");
            lockGuard.releaseIfHeld();
            return false;
        }

        // Receive 3.1:   Receive length of the field sizes transmission
        ProtocolMessage ackMessage = messages[1];
        String[] recvBuf = new String[1];
        Log.d(TAG, "Reading size of field descriptions transmission");
        // The sizes arrive as decimal text of at most 9 bytes; if the ack can't be sent,
        // recvBuf[0] stays null, parseInt throws and the catch returns false.
        int bytesLen = receiveString(comm, recvBuf, 9);
        if (bytesLen < 0) {
            Log.e(TAG, "Unable to receive length of fldsz transmission");
            lockGuard.releaseIfHeld();
            return false;
        }

        String tlenStr = recvBuf[0];
        int tlen = 0;
        try {
            tlen = Integer.parseInt(tlenStr);
        } catch (Exception e) {
            lockGuard.releaseIfHeld();
            return false;
        }
        if (tlen < 0) {
            Log.e(TAG, "Invalid length of fldsz transmission");
            lockGuard.releaseIfHeld();
            return false;
        }

        // Receive 3.2:  Receive transmission
        Log.d(TAG, "Receiving field sizes");
        recvBuf[0] = null;
        bytesLen = receiveString(comm, recvBuf, tlen);
        // The full count is required: receiveString returns 0 when its ack fails, so any positive
        // tlen is then rejected.
        if (bytesLen < tlen) {
            Log.e(TAG, "Unable to retrive fileds size data");
            lockGuard.releaseIfHeld();
            return false;
        }

        String tmpStr = recvBuf[0];
        ackMessage.parseLengths(tmpStr);
        Log.d(TAG, "Receiving data transmission length");
        recvBuf[0] = null;
        bytesLen = receiveString(comm, recvBuf, 9);
        if (bytesLen < 0) {
            Log.e(TAG, "Unable to get data transmission length");
            lockGuard.releaseIfHeld();
            return false;
        }

        tmpStr = recvBuf[0];
        byte[] finalBuf = null;
        int finalLen = 0;

        try {
            finalLen = Integer.parseInt(tmpStr);
        } catch (Exception e) {
            lockGuard.releaseIfHeld();
            return false;
        }
        if (finalLen < 0) {
            Log.e(TAG, "Invalid data transmission length");
            lockGuard.releaseIfHeld();
            return false;
        }

        // Now receive the final transmission.
        Log.d(TAG, "Receiving data");
        try {
            finalBuf = new byte[finalLen];
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "Unable to allocate data buffer");
            lockGuard.releaseIfHeld();
            return false;
        }
        // Tells parse whether the reply is a BinaryPayload, whose parseBody copies every byte from
        // its start offset.
        Boolean isBinaryPayload = BinaryPayload.class.isInstance(ackMessage);

        int finalRes = comm.read(finalBuf, Boolean.FALSE);
        if (finalRes < 0) {
            Log.e(TAG, "Unable to receive from device");
            finalRes = -1;
        } else {
            // A failed ack zeroes finalRes, so the next check rejects any positive finalLen.
            Boolean isAck = acknowledge(comm, false);
            if (isAck != Boolean.TRUE) {
                finalRes = 0;
            }
        }

        if (finalRes < finalLen) {
            Log.e(TAG, "Unable to receive data buffer");
            lockGuard.releaseIfHeld();
            return false;
        }

        // Parse the data that we finally got
        Log.d(TAG, "Parsing received data");
        Boolean bDeserialized = ackMessage.parse(finalBuf, isBinaryPayload);

        Log.d(TAG, "Completed deserialize:" + bDeserialized);

        lockGuard.releaseIfHeld();

        return bDeserialized;
    }
}

/*
 * Encodes and decodes one TCP message: an 8-byte big-endian header of sid, cid and composite,
 * followed by JSON text. marshal writes everything into one buffer. Decoding takes two steps:
 * unMarshalHeader first, then unMarshal on the buffer it returns, which is left at the first JSON
 * byte.
 */
package com.netease.cc.common.tcp;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * TCP 消息：大端 u16 sid, u16 cid, i32 composite，之后是 UTF-8 JSON
 */
public class MessageHeader {

    /**
     * 2 bytes for sid, 2 for cid and 4 for composite.
     */
    public static final int HEADER_LENGTH = 8;

    public short mSid;
    public short mCid;
    public int mComposite;
    public JsonData mData;

    public MessageHeader() {
    }

    public MessageHeader(short sid, short cid, int composite, JsonData data) {
        mSid = sid;
        mCid = cid;
        mComposite = composite;
        mData = data;
    }

    public byte[] marshal() {
        // With no data the body is "{}", so the whole message is 10 bytes.
        byte[] body = (mData != null ? mData.toString() : "{}").getBytes(StandardCharsets.UTF_8);
        ByteBuffer buffer = ByteBuffer.allocate(HEADER_LENGTH + body.length).order(ByteOrder.BIG_ENDIAN);
        buffer.putShort(mSid).putShort(mCid).putInt(mComposite).put(body);
        return buffer.array();
    }

    /**
     * 读出 sid/cid/composite，返回位于 JSON 开头的 buffer
     */
    public ByteBuffer unMarshalHeader(byte[] data) {
        // Needs at least 8 bytes; a shorter array makes the reads throw BufferUnderflowException.
        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.BIG_ENDIAN);
        mSid = buffer.getShort();
        mCid = buffer.getShort();
        mComposite = buffer.getInt();
        return buffer;
    }

    public void unMarshal(ByteBuffer buffer) throws JSONException {
        // Consumes everything after the header. An empty or whitespace-only body yields an empty
        // object; any other invalid text throws JSONException.
        byte[] body = new byte[buffer.remaining()];
        buffer.get(body);
        String json = new String(body, StandardCharsets.UTF_8);
        // The decoded payload comes from the JsonData pool, so whoever takes it over can recycle
        // it.
        mData = JsonData.obtain();
        mData.mJsonData = json.trim().isEmpty() ? new JSONObject() : new JSONObject(json);
    }
}

/*
 * Plain generic holder with public fields; T is the payload type each endpoint declares.
 */
package com.lormevio.retrofit.model;

/**
 * The envelope of every answer of the fund service: code 1 is success, desc the message, results
 * the payload.
 */
public class HttpResults<T> {
    public int code;
    public String desc;
    public T results;
}

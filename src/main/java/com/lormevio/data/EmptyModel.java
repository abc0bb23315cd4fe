package com.lormevio.data;

/**
 * The results of a call that answers only with its code and desc.
 */
public class EmptyModel {
}

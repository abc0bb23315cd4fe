package com.lormevio.busevents;

/**
 * The user switched the default account.
 */
public class ChangeAccountEvent {
}

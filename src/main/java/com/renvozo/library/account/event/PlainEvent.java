/*
 * Fieldless event whose only information is its class.
 */
package com.renvozo.library.account.event;

public class PlainEvent {

}

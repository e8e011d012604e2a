/*
 * Event with no fields, so only its type tells a subscriber anything.
 */
package com.renvozo.library.account.event;

public class EmptyEvent {

}

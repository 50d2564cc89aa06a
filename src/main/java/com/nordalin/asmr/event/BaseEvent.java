/*
 * Empty base type that the event classes here extend; it carries no data.
 */
package com.nordalin.asmr.event;

/**
 * 描述：Event类<br/>
 */
public class BaseEvent {
    public BaseEvent() {
    }
}

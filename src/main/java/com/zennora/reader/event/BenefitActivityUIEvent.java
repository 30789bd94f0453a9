package com.zennora.reader.event;

/** The benefit activity entry was tapped: its badge is cleared for the day. */
public class BenefitActivityUIEvent {
}

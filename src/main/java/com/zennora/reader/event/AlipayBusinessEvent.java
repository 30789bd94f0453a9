package com.zennora.reader.event;

/**
 * Posted when the user comes back from the Alipay signing page (fast pay), whose status the page
 * then asks the server for.
 */
public class AlipayBusinessEvent {
}

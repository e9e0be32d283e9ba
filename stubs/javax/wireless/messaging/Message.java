/*
 * Stand-in for JSR 120 (javax.wireless.messaging), which no registry serves: only the members
 * NWGame calls. The phone's SMS device behind it is org.microemu.cldc.sms.Connection.
 */
package javax.wireless.messaging;

public interface Message {
}

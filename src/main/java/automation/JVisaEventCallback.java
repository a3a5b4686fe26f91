/*
 * Gives JNA the native signature of a VISA event handler, with the session, event type, event
 * context and user pointer as native values.
 */
package automation;

import com.sun.jna.Callback;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;

/**
 * JNA callback invoked for VISA events.
 */
public interface JVisaEventCallback extends Callback {
  public void invoke(NativeLong vi,
                     NativeLong eventType,
                     NativeLong eventContext,
                     Pointer userHandle);
}

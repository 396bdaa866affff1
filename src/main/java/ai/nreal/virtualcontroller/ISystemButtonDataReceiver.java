/*
 * Callback that receives the shared SystemButtonState after each touch update.
 */
package ai.nreal.virtualcontroller;

public interface ISystemButtonDataReceiver {
    void OnUpdate(SystemButtonState state);
}

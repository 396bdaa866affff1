/*
 * Feeds the debug dialog's version label, extra-info text and log button.
 */
package ai.nreal.virtualcontroller.debug;

public interface IDebugInfoProvider {
    String getVersion();
    String getExtraInfo();
    void open();
}

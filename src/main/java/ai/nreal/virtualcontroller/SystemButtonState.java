/*
 * Holds the virtual controller's button flags and touch coordinates and packs them into an 11-byte
 * little-endian array for transport.
 */
package ai.nreal.virtualcontroller;

public class SystemButtonState {
    public boolean[] buttons = new boolean[3];    // 0 means app, 1 means touch panel, 2 means home.
    public float touch_x;
    public float touch_y;

    private byte[] rawData;

    @Override
    public String toString() {
        return String.format("%b_%b_%b_%f_%f",buttons[0], buttons[1], buttons[2],touch_x,touch_y);
    }

    /**
     * Reserializes on every call and returns the same reused array, so a caller that keeps the
     * array sees later states overwrite it.
     */
    public byte[] getRawData(){
        return serialize();
    }

    public boolean GetButtonApp(){
        return buttons[0];
    }

    public boolean GetButtonTouch(){
        return buttons[1];
    }

    public boolean GetButtonHome(){
        return buttons[2];
    }

    public float GetTouchX(){
        return touch_x;
    }

    public float GetTouchY(){
        return touch_y;
    }

    private byte[] serialize(){
        if (rawData == null){
            rawData = new byte[11];
        }

        rawData[0] = buttons[0]?(byte) 1 : 0;
        rawData[1] = buttons[1]?(byte) 1 : 0;
        rawData[2] = buttons[2]?(byte) 1 : 0;

        // Bytes 3 to 6 hold the float's IEEE bits with the lowest byte first; for touch_x = 1.0f
        // the bits 0x3F800000 become 00 00 80 3F.
        int v = Float.floatToIntBits(touch_x);
        rawData[6] = (byte) (v >> 24);
        rawData[5] = (byte) (v >> 16);
        rawData[4] = (byte) (v >> 8);
        rawData[3] = (byte) (v >> 0);

        int u = Float.floatToIntBits(touch_y);
        rawData[10] = (byte) (u >> 24);
        rawData[9] = (byte) (u >> 16);
        rawData[8] = (byte) (u >> 8);
        rawData[7] = (byte) (u >> 0);

        return rawData;
    }


}

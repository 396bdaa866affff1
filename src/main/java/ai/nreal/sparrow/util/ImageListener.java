/*
 * Forwards each ImageReader image-available callback to a native method, along with the native
 * pointer and user data given to the constructor, so native code can identify its target.
 */
package ai.nreal.sparrow.util;

import android.media.ImageReader;

public class ImageListener implements ImageReader.OnImageAvailableListener{
  private native void nativeOnImageAvailale(long nativePtr, long userData, ImageReader imageReader);
  private long nativeHandle;
  private long userData;

  public ImageListener(long nativePtr, long userData) {
    this.nativeHandle = nativePtr;
    this.userData = userData;
  }

  @Override
  public void onImageAvailable(ImageReader imageReader) {
    nativeOnImageAvailale(nativeHandle, userData, imageReader);
  }
}

/*
 * Describes one image by its path, media id and thumbnail path.
 */
package com.bridevio.imall.bean;

import android.provider.MediaStore;

import java.io.File;
import java.io.Serializable;

public class ImageItem implements Serializable {
  public String imagePath;//原图
  public String imageId;
  public String thumbnailPath;
  public boolean isSpecial=false;

  /**
   * Joins the external images content URI, the file separator and imageId into one string.
   */
  public String getImageUri(){
   return MediaStore.Images.Media.EXTERNAL_CONTENT_URI+File.separator+imageId;

  }
}

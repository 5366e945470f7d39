/*
 * Groups image items under one bucket name, with a count and a selection flag.
 */
package com.bridevio.imall.bean;

import java.util.List;

public class ImageBucket {
  public int count = 0;
  public String bucketName;
  public boolean isSelected;//是否被选中
  public List<ImageItem> imageList;

}

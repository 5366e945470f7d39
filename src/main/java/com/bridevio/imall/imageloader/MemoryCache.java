/*
 * Keeps bitmaps in memory under string ids, each wrapped in a soft reference so the garbage
 * collector may reclaim it when the heap runs low. The nested holder class builds one shared
 * instance on the first getSingleInstance call, though the public constructor also allows separate
 * caches.
 */
package com.bridevio.imall.imageloader;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;

//管理内存
public class MemoryCache {
    private HashMap<String,SoftReference<Bitmap>> cache;
    private static class MemoryCacheInstance{
        public static final MemoryCache instance=new MemoryCache();
    }

    public static MemoryCache getSingleInstance(){
        return MemoryCacheInstance.instance;
    }

    public MemoryCache(){
        cache=new HashMap<String , SoftReference<Bitmap>>();
    }

    //从内存中获得一个Bitmap
    public Bitmap get(String id){
        Bitmap bitmap=null;
        if(!cache.containsKey(id))
            bitmap=null;
        else {
            SoftReference<Bitmap> ref = cache.get(id);
            // A key that is present can still yield null once its bitmap has been collected.
            bitmap = ref.get();
        }
        return bitmap;
    }

    public void put(String id , Bitmap bitmap){
        // SoftReference 软引用，软引用类型的对象一般只有在堆空间不足时才会被GC。
        cache.put(id, new SoftReference<Bitmap>(bitmap));
    }

    public void clear(){
        cache.clear();
    }

    public void clear(String key){
        // The key must be present, since a missing key gives a null reference here; clearing
        // leaves the entry in the map, so later get calls return null.
        SoftReference softRef = cache.get(key);
        softRef.clear();
    }

}

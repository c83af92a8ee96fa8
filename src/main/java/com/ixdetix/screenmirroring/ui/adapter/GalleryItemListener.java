/*
 * Callback for gallery taps: a folder's path and name, or a picture's holder, index and list.
 */
package com.ixdetix.screenmirroring.ui.adapter;

import com.ixdetix.screenmirroring.rs.model.ImageItem;

import java.util.ArrayList;

public interface GalleryItemListener {
	void onFolderSelected(String path, String folderName);
	void onImageSelected(ImageViewHolder holder, int position, ArrayList<ImageItem> images);

}

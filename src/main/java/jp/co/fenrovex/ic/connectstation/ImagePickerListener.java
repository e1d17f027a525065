/*
 * Callbacks that the host of ImagePickerFragment implements to receive its button taps and chosen
 * media.
 */
package jp.co.fenrovex.ic.connectstation;

import java.util.List;

public interface ImagePickerListener {
        void onBackClick();
        void onSearchClick();
        void onCameraClick();
        void onItemChosen(MediaItem item);
        void onItemsChosen(List items);
    }

/*
 * Reads a StoreSection tree from a Parcel, where each section is its name, its title, a child
 * count, and then that many child sections in the same layout.
 */
package tv.zalvetra.console.api.store;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

final class StoreSectionCreator implements Parcelable.Creator {
    
    @Override
    public Object createFromParcel(Parcel source) {
        return readStoreSection(source);
    }

    @Override
    public Object[] newArray(int size) {
        return newStoreSectionArray(size);
    }
    
    public StoreSection readStoreSection(Parcel in) {
        final String name = in.readString();
        final String title = in.readString();
        final int num_items = in.readInt();
        final ArrayList<StoreSection> list = new ArrayList<StoreSection>(num_items);
        for (int i = 0; i < num_items; i++) {
            // Recursion reads each child whole; for example, name, title, 2 is followed by two
            // children, each written as name, title, 0.
            list.add(readStoreSection(in));
        }
        return new StoreSection(name, title, list);
    }
    
    public StoreSection[] newStoreSectionArray(int size) {
        return new StoreSection[size];
    }

}

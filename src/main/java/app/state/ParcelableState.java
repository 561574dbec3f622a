package app.state;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.customview.view.AbsSavedState;

/**
 * Base class for saved view state that wraps the state of a super class.
 */
public abstract class ParcelableState implements Parcelable {
    public static final Parcelable EMPTY_STATE = AbsSavedState.EMPTY_STATE;

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static final Creator<ParcelableState> CREATOR = (Creator) AbsSavedState.CREATOR;

    public final Parcelable superState;

    public ParcelableState() {
        this.superState = null;
    }

    /**
     * @param superState the parcelable state of the super class, or {@link #EMPTY_STATE} if none
     */
    public ParcelableState(@NonNull Parcelable superState) {
        // Null is rejected; pass EMPTY_STATE when there is no super state.
        if (superState == null) throw new IllegalArgumentException("superState must not be null");

        // The EMPTY_STATE marker is stored as null, so writeToParcel writes a null parcelable for
        // it.
        this.superState = superState != EMPTY_STATE ? superState : null;
    }

    public ParcelableState(@NonNull Parcel in, @Nullable ClassLoader loader) {
        Parcelable superState = in.readParcelable(loader);
        // A null read back becomes EMPTY_STATE, so superState is never null after unparceling.
        this.superState = superState != null ? superState : EMPTY_STATE;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel out, int flags) {
        out.writeParcelable(superState, flags);
    }
}

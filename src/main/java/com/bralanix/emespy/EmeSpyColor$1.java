package com.bralanix.emespy;

import android.os.Parcel;
import android.os.Parcelable;

    /**
     * Parcelable creator for EmeSpyColor. Building the instance from the parcel is left to
     * EmeSpyColor.createInstance.
     */
    class EmeSpyColor$1 implements Parcelable.Creator<EmeSpyColor> {
        EmeSpyColor$1() {
        }

        @Override
        public EmeSpyColor createFromParcel( Parcel in) {
            return EmeSpyColor.createInstance(in);
        }

        @Override
        public EmeSpyColor[] newArray(int i) {
            return new EmeSpyColor[i];
        }
    }

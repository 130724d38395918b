/*
 * Sound record holding an id, a display name, a sound-pool id and a playback rate, parcelable so
 * it can be passed between components. Names are URL-encoded to build file names, and
 * getNameFromFileName decodes them back.
 */
package com.cysavan.salivasaver;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.net.URLDecoder;
import java.net.URLEncoder;

public class Sound implements Parcelable {
	private long id;
	private String name;
	private float rate = 1f;
	private int spId;
	
	public static String getNameFromFileName(String name) {
		String pureName = name;
		int lastDot = name.lastIndexOf('.');
		// A dot at index 0 is kept, so ".hidden" stays whole; "my+tune.3gpp" becomes "my tune"
		// after decoding.
		if (lastDot > 0) {
			pureName = name.substring(0, lastDot);
        }
		pureName = URLDecoder.decode(pureName);
		return pureName;
	}
	
	public int getSPId() {
		return spId;
	}
	
	public void setSPId(int spId) {
		this.spId = spId;
	}
	
	public Sound(long id, String name) {
		this.name = name;
		this.id = id;
	}
	public Sound(long id, String name, int spId) {
		this.id = id;
		this.name = name;
		this.spId = spId;
	}
	public long getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	
	/** 
	 * @return URL-encoded name with the ".3gpp" extension
	 */
	public String getFileName() {
		return URLEncoder.encode(name).concat(".3gpp");
	}
	
	public String getExportFileName(Context context) {
		return URLEncoder.encode(name).concat(".3gp");
	}
	
	public float getRate() {
		return rate;
	}
	public void setRate(float rate) {
		// Clamps to the 0.5–2.0 range that the rate dialog uses, so 3.0 is stored as 2.0.
		if(rate < 0.5f) {
			this.rate = 0.5f;
		} else if (rate > 2f) {
			this.rate = 2f;
		} else {
			this.rate = rate;
		}
	}

	/**
	 * Reads the fields in the same order writeToParcel writes them; rate is assigned directly and
	 * skips the setRate clamp.
	 */
	public Sound(Parcel in) {
		id = in.readLong();
		name = in.readString();
		spId = in.readInt();
		rate = in.readFloat();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(name);
		dest.writeInt(spId);
		dest.writeFloat(rate);
	}

	public static final Parcelable.Creator<Sound> CREATOR = new Parcelable.Creator<Sound>() {
		public Sound createFromParcel(Parcel in) {
			return new Sound(in);
		}

		public Sound[] newArray(int size) {
			return new Sound[size];
		}
	};
	
	@Override
	public String toString() {
		return name;
	}
}

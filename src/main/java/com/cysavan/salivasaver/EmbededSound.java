package com.cysavan.salivasaver;

import android.content.Context;

public class EmbededSound extends Sound {

    private int resId;

    /**
     * Sound backed by an embedded resource
     * @param resId the id of embeded file
     */
    public  EmbededSound(long id, String name, int resId)
    {
        super(id, name);
        this.resId = resId;
    }

    @Override
    public String getFileName()
    {
        // An embedded sound has no file in app storage, so callers must check for EmbededSound
        // before building a path.
        throw new UnsupportedOperationException();
    }

    @Override
    public String getExportFileName(Context ctx)
    {
        // The export name is the raw resource entry name with ".mp3" appended.
        return ctx.getResources().getResourceEntryName(resId) + ".mp3";
    }

    public int getResId()
    {
        return this.resId;
    }
}

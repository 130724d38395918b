package com.cysavan.salivasaver;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Environment;
import android.widget.BaseAdapter;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class Model {
	
	/** the activity that calls the model */
	private SalivaSaverActivity act;
	
	private SoundPool soundPool;
	
	private Sound selectedSound;
	private List<Sound> sounds;
	
	private SoundRecorder soundRecorder;
	private Sound soundRecording;
	
	private BaseAdapter adapter;




    /** Next id given to a new sound */
    private long nextId;

    public Model(SalivaSaverActivity act)
	{
        nextId = 0;

        this.act = act;
        
        this.soundRecording = null;
        
        // At most 4 streams play at once on the music stream.
        this.soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        
        this.sounds = new ArrayList<Sound>();
        // getSoundNames always puts the embedded sound first, so index 0 exists when
        // setDefaultSound runs.
        initSounds();
        setDefaultSound();

        soundRecorder = new SoundRecorder();
	}
	
	/**
	 * select the default sound
	 */
	private void setDefaultSound()
	{
		// Relies on index 0 being the undeletable embedded sound. delete() never removes it, so
		// the list is never empty here.
		selectedSound = sounds.get(0);
	}

	/**
	 * Returns <code>true</code> if <code>name</code> already exists
	 *
	 * @param name The sound name
	 * @return <code>true</code> if <code>name</code> already exists
	 */
	private boolean nameExists(String name) {
		for (Sound sound:sounds)
		{
			if(sound.getName().equals(name))
			{
				return true;
			}
		}
		return false;
	}

	/** return a unique name */
	private String generateUniqName(String defaultSoundName) 
	{
		String soundName = defaultSoundName;
		
		// Numbering starts at 2, so "Rec" becomes "Rec 2", then "Rec 3", until the name is unused.
		for(int i=2; nameExists(soundName); ++i)
		{
			soundName = defaultSoundName + " " + i;
		}
		
		return soundName;
	}

	/** load only 1 sound */
	private void loadSound(Sound sound)
	{
		int spId;
		
		if(sound instanceof EmbededSound)
		{
			spId = soundPool.load(act, ((EmbededSound)sound).getResId(), 1);
		}
		else 
		{
			// File sounds are loaded by path from the app's private files directory.
			spId = soundPool.load(getPath(sound).getAbsolutePath(), 1);
		}

		sound.setSPId(spId);
	}
	
	/** get the path associated with this sound name */
	private File getPath(Sound sound)
	{
		return new File(act.getFilesDir() + "/" + sound.getFileName());
	}

	private long getNewId()
	{
		return nextId++;
	}
	
	/**
	 * Returns a list of all the sound names
	 * 
	 * @param context
	 *            the context to use to list file
	 * @return a list of all the sound names
	 */
	public static List<Sound> getSoundNames(Context context)
	{
		long soundId = 0;
		List<Sound> soundList = new ArrayList<Sound>();
		
		EmbededSound defaultSound = new EmbededSound(soundId,
				context.getString(R.string.mouhaha),
				R.raw.mahaha);
		
		soundId++;
		soundList.add(defaultSound);

		String[] sdcardFiles = context.fileList();
		Sound sound;

		for (String file : sdcardFiles)
		{
			// Matches any file name containing "3gp" anywhere, not only as an extension.
			if (file.contains("3gp"))
			{
				sound = new Sound(soundId, Sound.getNameFromFileName(file));
				soundId++;
				soundList.add(sound);
			}
		}
		return soundList;
	}

	/**
	 * Loads all the sounds.
	 * - add name in list of sound
	 * - add sound in sounds pool
	 */
	private void initSounds()
	{
		sounds = getSoundNames(act);
		
		// getSoundNames hands out ids 0..size-1, so new recordings continue from size.
		nextId = sounds.size();
		
		for(Sound sound:sounds){
			loadSound(sound);
		}
	}

	/* -----------------------------------------------------
	 * interface
	 * -----------------------------------------------------*/
	/**
	 * Associate this adapter with view that will have to be refresh when the data changes.
	 * 
	 * @param adapter  the given adapter
	 */
	public void registerAdapter(BaseAdapter adapter)
	{
		this.adapter = adapter;
	}
	
	/**
	 * Returns the currently selected item.
	 * 
	 * @return the currently selected item.
	 */
	public Sound getSelectedItem()
	{
		return selectedSound;
	}
	
	/**
	 * Returns the list of <code>Sound</code>.
	 * 
	 * @return the list of <code>Sound</code>.
	 */
	public List<Sound> getItemList()
	{
		return sounds;
	}
	
	/**
	 * Selects a sound from the model. If no corresponding sound is found
	 * (based on <code>soundName</code>, or if it is <code>null</code>),
	 * then the default sound is selected.
	 * 
	 * @param soundName The sound associated with this name will be selected.
	 */
	public void select(String soundName)
	{
		if(soundName != null)
		{
			for(Sound s:sounds)
			{
				if(s.getName().equals(soundName))
				{
					select(s);
					return;
				}
			}
		}
		
		setDefaultSound();
		// registerAdapter must have been called before any select, rename, delete or stopRecord.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Selects a sound from the model.
	 * 
	 * @param sound
	 */
	public void select(Sound sound)
	{
		selectedSound = sound;
		adapter.notifyDataSetInvalidated();
	}
	
	/**
	 * Plays the selected soundLoop.
	 */
	public int play()
	{
		// Volume 1 on both channels, priority 1, no loop (0). Returns 0 if the pool cannot play
		// the sample yet.
		return soundPool.play(selectedSound.getSPId(), 1, 1, 1, 0, selectedSound.getRate());
	}

	/**
	 * Try to rename a sound.
	 * 
	 * @param sound the sound to rename
	 * @param name new name for the sound
	 * @return true if the sound has been renamed
	 */
	public boolean rename(Sound sound, String name)
	{		
		boolean result = false;
		
		if(!(sound instanceof EmbededSound)
				&& !(sound.getName().equals(name)))
		{
			// The new sound keeps the id and the SoundPool sample, so it plays without reloading.
			Sound newSound = new Sound(sound.getId(), generateUniqName(name), sound.getSPId());
			
			File oldName = getPath(sound);
			File newName = getPath(newSound);
			result = oldName.renameTo(newName);
			
			// The list entry is swapped only if the file rename succeeded.
			if(result) {
				sounds.set(sounds.indexOf(sound), newSound);
				// The selection follows the renamed sound.
				if(sound == selectedSound)
					selectedSound = newSound;
			}
			
			adapter.notifyDataSetInvalidated();
		}
		
		return result;
	}
	
	/**
	 * Delete a sound. Embeded sound are not deletable.
	 * 
	 * @param sound
	 */
	public void delete(Sound sound)
	{
		if(sound instanceof EmbededSound)
		{
			Toast.makeText(act, R.string.noDefaultDeletion, Toast.LENGTH_LONG).show();
		}
		else
		{
			// Falls back to the default before removing, so selectedSound never points at a
			// removed sound.
			if(sound == selectedSound)
				setDefaultSound();
			
			File toDel = getPath(sound);
			toDel.delete();
			sounds.remove(sound);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Starts to record a sound
	 * 
	 * @return the ID of the new sound
	 */
	public long startRecord()
	{
		// The id is consumed even when recording fails. -1 tells the caller that nothing is
		// recording.
		long id = getNewId();
		soundRecording = new Sound(id, generateUniqName(act.getString(R.string.defaultSoundName)));
		
		try
		{
			soundRecorder.prepare(getPath(soundRecording).getAbsolutePath());
			soundRecorder.startRecording();
		}
		catch (IOException e)
		{
			recorderErrorCatchBloc();
			id = -1;
		}
		catch (IllegalStateException e)
		{
			recorderErrorCatchBloc();
			id = -1;
		}

		return id;
	}
	
	public void stopRecord()
	{
		// Does nothing if no recording is in progress, so a second stop call is harmless.
		if(soundRecording != null)
		{
			try
			{
				soundRecorder.stopRecording();
			}
			catch (IllegalStateException e)
			{
				recorderErrorCatchBloc();
				soundRecording = null;
				return;
			}
			
			// The sample is loaded only after the recorder has stopped and the file is complete.
			loadSound(soundRecording);
		
			sounds.add(soundRecording);
			selectedSound = soundRecording;
	
			adapter.notifyDataSetChanged();
			
			soundRecording = null;
		}
	}
	
	private void recorderErrorCatchBloc()
	{
		// Replaces the recorder after an error, drops the failed recording, selects the default
		// sound and plays it.
		soundRecording = null;
		soundRecorder = new SoundRecorder();
		setDefaultSound();
		play();
	}
	
	/**
	 * Get the path to the SD card on the device. 
	 * Return null if no card is mounted.
	 * 
	 * @return a reference to the SD card on the device or null if no card is mounted.
	 */
	private File getBaseDir()
	{
        String state = Environment.getExternalStorageState();
        // Returns null when external storage is not mounted, and copyToSD then returns null too.
        if (!Environment.MEDIA_MOUNTED.equals(state))
            return null;
        File rootDir = Environment.getExternalStorageDirectory();
        File baseDir = new File(rootDir, act.getString(R.string.sd_export_dir));
        if (!baseDir.exists()) {
            baseDir.mkdirs();
        }
        return baseDir;
   }
	
	public String copyToSD(Sound sound)
	{
		File baseDir = getBaseDir();
		String path = null;
		if(baseDir != null){
			File exportFile = null;
			InputStream input = null;
			OutputStream output = null;
			try {
				exportFile = new File(baseDir, sound.getExportFileName(act) );
				
				// open
				if(sound instanceof EmbededSound)
				{
					input = act.getResources().openRawResource(((EmbededSound)sound).getResId());
				}
				else
				{
					input = new FileInputStream(getPath(sound));	
				}
				
				output = new FileOutputStream(exportFile);
		        copyFile(input, output);
		        // close the streams
		        input.close();
		        output.flush();
		        output.close();
			} catch (Exception e) {
				// Any failure while opening or copying yields null, once the opened streams are closed.
				try {
					if(input != null) input.close();
					if(output != null) output.close();
				} catch (IOException ignored) { }
				return path;
			}
			
			path = exportFile.getAbsolutePath();
		}
		return path;
	}
	
     private void copyFile(InputStream in, OutputStream out) throws IOException {
         byte[] buffer = new byte[1024];
         int read = 0;
         // Copies in 1024-byte chunks until read returns -1 at end of stream.
         while((read = in.read(buffer)) != -1){
               out.write(buffer, 0, read);
         }
	}
}

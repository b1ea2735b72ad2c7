/*
 * Loads fuel-station lists from two bundled JSON assets on a background thread and notifies a
 * registered listener once they are filled. initializeContainers starts an AsyncTask whose
 * doInBackground reads each asset as text through readAzsJsonString, parses it with Gson into
 * AzsInfo objects and appends them to the matching list; onPostExecute then runs on the main
 * thread and calls azsContainerReady. The callback has to be set with setCallback before the task
 * finishes, and the lists should be read only after that callback fires.
 */
package ru.elrevik.Fleet.azs;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class AzsContainer {

    private static final String DELIMOBIL_AZS_FILE = "delimobil_azs.json";
    private static final String CAR5_AZS_FILE = "car5_azs.json";
    private Context mContext;
    private ArrayList<AzsInfo> delimobilAzs;
    private ArrayList<AzsInfo> anytimeCarAzs;
    private ArrayList<AzsInfo> youDriveAzs;
    private ArrayList<AzsInfo> car5Azs;

    private IAzsParsedCallback mCallback;

    public AzsContainer(Context c) {
        mContext = c;
        // Only these two lists are created here; they are the ones the parse fills and
        // isContainerEmpty checks.
        car5Azs = new ArrayList<AzsInfo>();
        delimobilAzs = new ArrayList<AzsInfo>();
    }

    /**
     * True while both loaded lists are empty, which also holds before the background parse has
     * added anything.
     */
    public boolean isContainerEmpty() {
        return (delimobilAzs.isEmpty() && car5Azs.isEmpty());
    }

    public void initializeContainers() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                JsonParser parser = new JsonParser();
                String jsonStringDelimobil = readAzsJsonString(mContext, DELIMOBIL_AZS_FILE);
                // A null string means the asset could not be read or had no content, so that
                // provider's list is left unchanged.
                if (jsonStringDelimobil != null) {
                    // The asset's top level must be a JSON array, and each element becomes one
                    // AzsInfo. Entries are appended and never cleared, so a second
                    // initializeContainers call adds every station again.
                    JsonArray jsonAzsArray = parser.parse(jsonStringDelimobil).getAsJsonArray();
                    AzsInfo azsInfo;
                    Gson gson = new Gson();
                    for (JsonElement jsonElement : jsonAzsArray) {
                        azsInfo = gson.fromJson(jsonElement, AzsInfo.class);
                        delimobilAzs.add(azsInfo);
                    }
                }

                String jsonStringCar5 = readAzsJsonString(mContext, CAR5_AZS_FILE);
                if (jsonStringCar5 != null) {
                    JsonArray jsonAzsArray = parser.parse(jsonStringCar5).getAsJsonArray();
                    AzsInfo azsInfo;
                    Gson gson = new Gson();
                    for (JsonElement jsonElement : jsonAzsArray) {
                        azsInfo = gson.fromJson(jsonElement, AzsInfo.class);
                        car5Azs.add(azsInfo);
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void v) {
                super.onPostExecute(v);
                System.out.println("Car5 container size: " + car5Azs.size());
                System.out.println("Deli container size: " + delimobilAzs.size());
                // This runs on the main thread after doInBackground returns, and mCallback is used
                // without a null check, so setCallback must already have been called.
                mCallback.azsContainerReady();
            }
        }.execute();
    }

    //getting string json
    private String readAzsJsonString(Context context, String jsonFileName) {
        // Returns null when opening or reading throws an IOException, such as for a missing asset,
        // or when the file has no content.
        String jsonString = null;
        InputStream is = null;
        try {
            AssetManager assets = context.getResources().getAssets();
            is = assets.open(jsonFileName);
            StringBuffer stringBuffer = new StringBuffer();
            if (is != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                String line;
                // readLine drops line terminators, so lines are joined directly; JSON accepts this
                // because line breaks are only whitespace between tokens.
                while ((line = reader.readLine()) != null) {
                    stringBuffer.append(line);
                }
                if (stringBuffer.length() != 0) {
                    jsonString = stringBuffer.toString();
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            return jsonString;
        } finally {
            // Closing the asset stream also releases the reader that wraps it.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonString;
    }


    public ArrayList<AzsInfo> getDelimobilAzs() {
        return delimobilAzs;
    }

    public ArrayList<AzsInfo> getAnytimeCarAzs() {
        return anytimeCarAzs;
    }

    public ArrayList<AzsInfo> getYouDriveAzs() {
        return youDriveAzs;
    }

    public ArrayList<AzsInfo> getCar5Azs() {
        return car5Azs;
    }

    public void setCallback(IAzsParsedCallback mCallback) {
        this.mCallback = mCallback;
    }
}

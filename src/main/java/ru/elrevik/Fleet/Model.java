/*
 * Wraps one AzsContainer built from the given context. It passes on the parse callback and the two
 * station lists, and starts the container's initialization only while the container reports empty.
 */
package ru.elrevik.Fleet;

import android.content.Context;

import java.util.ArrayList;

import ru.elrevik.Fleet.azs.AzsContainer;
import ru.elrevik.Fleet.azs.AzsInfo;
import ru.elrevik.Fleet.azs.IAzsParsedCallback;

//хранилище данных об АЗС
public class Model
{
	private AzsContainer mAzsContainer;
	private Context mContext;

	public Model(Context context){
		mContext = context;
		mAzsContainer = new AzsContainer(mContext);
	}

	public void setAzsCallback(IAzsParsedCallback callback) {
		mAzsContainer.setCallback(callback);
	}

	public final ArrayList<AzsInfo> getDeliAzsList() {
		return mAzsContainer.getDelimobilAzs();
	}

	public final ArrayList<AzsInfo> getCar5AzsList() {
		return mAzsContainer.getCar5Azs();
	}

	public boolean isContainerEmpty() {
		return mAzsContainer.isContainerEmpty();
	}

	public void initializeAzsContainer() {
		// Once the container holds data, further calls do nothing, so the lists are not loaded
		// again.
		if (isContainerEmpty()) {
			mAzsContainer.initializeContainers();
		}
	}
}

/*
 * Pairs a list of HolderItem entries with a saved String; both are plain fields and stay null
 * until set.
 */
package models;

import java.util.ArrayList;

public class Holder {

	private String saved;
	/**
	 * The list reference is stored and returned as is, so callers share the same list.
	 */
	private ArrayList<HolderItem> list;

	public ArrayList<HolderItem> getList() {
		return list;
	}

	public void setList(ArrayList<HolderItem> list) {
		this.list = list;
	}

	public String getSaved() {
		return saved;
	}

	public void setSaved(String saved) {
		this.saved = saved;
	}
}

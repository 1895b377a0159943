/*
 * Gson model for one library category: its id, its name, and its documents, each with display,
 * pricing and tag fields.
 */
package com.welnotia.print.library;

import java.util.List;

public class LibraryMainItemBean {
	public int id;
	public String name;
	public List<Item> documents;
	
	public class Item{
		public int id;
		public String img;
		public String fileName;
		public int free;
		public int point;
		public int number;
		public int fileSize;//bytes
		public String author;
		public List<String> tag;
	}
}

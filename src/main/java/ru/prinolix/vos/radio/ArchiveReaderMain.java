/*
 * Background task that scrapes the archive page for feed links and hands the list of text and href
 * maps to MainArchiveBuilder, which caches it and notifies its controller.
 */
package ru.prinolix.vos.radio;

import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ArchiveReaderMain extends AsyncTask<Void, Void, ArrayList<Map<String, String>>> {

	@Override
	protected ArrayList<Map<String, String>> doInBackground(Void... params) {
		
		ArrayList<Map<String, String>> result=new ArrayList<Map<String, String>>();

		Pattern p = Pattern.compile("^.*/rss/(.{1,})\\.xml");
		
		try {
			Document doc=Jsoup.connect("http://www.radiovos.ru/1392385495078565.html").get();
			
			Elements list=doc.select("#mainff p>a");
			
			for(Element a: list)
			{	
				String href=a.attr("href");
				Matcher matcher=p.matcher(href);
				
				// For an href ending in /rss/abc.xml the group is abc, and the link is rebuilt as
				// an absolute address on the same site; other hrefs are skipped.
				if (matcher.find())
				{
					HashMap<String, String> item=new HashMap();
					
					item.put("text", a.text());
					item.put("href", "http://www.radiovos.ru/rss/"+matcher.group(1)+".xml");
					
					result.add(item);
				}
			}

		}
		catch(Exception e){
			// The items gathered so far, possibly none, are still returned; an empty list is
			// cached, but readValid rejects it, so the next load fetches again.
			Log.d("VOSRadio", String.valueOf(e.getMessage()));
		}
		
		return result;
	}

	@Override
	protected void onPostExecute(ArrayList<Map<String, String>> result) {
		
		MainArchiveBuilder.getInstance().setHashMap(result);
		
		super.onPostExecute(result);
	}

}

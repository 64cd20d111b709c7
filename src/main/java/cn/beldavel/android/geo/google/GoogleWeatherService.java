/*
 * Fetches current weather for a coordinate from a Google XML endpoint on a background thread, then
 * reports the condition text and integer temperature to registered listeners. getWeather stores
 * the coordinate scaled to millionths of a degree. Each task copies those values when it is built,
 * so later calls do not alter a queued request. Any failure reports null values to every listener.
 */
package cn.beldavel.android.geo.google;

import android.content.Context;

import cn.beldavel.android.log.Log;
import cn.beldavel.android.thread.ThreadManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EncodingUtils;
import org.xml.sax.InputSource;

public class GoogleWeatherService {
    private long lon;    //经度
    private long lat;    //纬度
	private List<IGoogleWeatherListener> receiveListennerList = new CopyOnWriteArrayList<IGoogleWeatherListener>();
	public void init(Context context) {
	}
	
	public void removeListenner(IGoogleWeatherListener listener) {
		receiveListennerList.remove(listener);
	}
	public void addListener(IGoogleWeatherListener listener) {
		receiveListennerList.add(listener);
	}
	
	/**
	 * Synchronized so the two field writes and the task's copy of them cannot interleave with
	 * another call. For example, latitude 39.915 becomes 39915000; the cast truncates toward zero.
	 */
	public synchronized boolean getWeather(Double latitude,Double longitude){
		lat = (long)(latitude*1e6);
		lon = (long)(longitude*1e6);
		ThreadManager.submit(new GoogleWeatherTask());
		return true;
	}
	public class GoogleWeatherTask implements Runnable{
		/**
		 * These initializers run inside the synchronized getWeather, so they capture a consistent
		 * pair.
		 */
		private final long lat = GoogleWeatherService.this.lat;
		private final long lon = GoogleWeatherService.this.lon;
		
		public void run() {
			try {
		        // For example, lat 39915000 and lon 116404000 end the URL with
		        // ",,,39915000,116404000".
		        String request = "http://www.google.com/ig/api?hl=zh-cn&weather=,,," + lat + "," + lon;
		        String response = getResponse(request);
				SAXParserFactory factory = SAXParserFactory.newInstance();
				SAXParser parse = factory.newSAXParser();
				GoogleWeatherSaxReader reader = new GoogleWeatherSaxReader();
			 
		        InputStream stream = null;
		        InputSource innputSource = new InputSource(); 
		        stream = new ByteArrayInputStream(response.getBytes());
		        innputSource.setByteStream(stream);
		        parse.parse(innputSource, reader);
		        for (IGoogleWeatherListener listennerListener : receiveListennerList){
		            Log.i("weather: " + reader.getWeather());
		            Log.i("temp: " + reader.getTemp());
		        	// A missing or non-numeric temperature throws here. All listeners then receive
		        	// nulls, even those already notified with values.
		        	listennerListener.onReceive(reader.getWeather(),Integer.parseInt(reader.getTemp()));
		        }
		    }
		    catch (Exception e) {
			    Log.e(e);
			    for (IGoogleWeatherListener listener : receiveListennerList){
			    	listener.onReceive(null,null);
			    }
		    }
		}
	}
	
    /**
     * Encodes spaces as %20 and reads the whole body byte by byte into a growable buffer starting
     * at 50 bytes. It then decodes the bytes as GBK.
     */
    protected String getResponse(String sUrl) throws IOException {
		URL url = null;
		url = new URL(sUrl.replace(" ", "%20"));
		URLConnection conn = url.openConnection();
		conn.connect();
	
		InputStream connInS = conn.getInputStream();
		BufferedInputStream buffStream = new BufferedInputStream(connInS);
        ByteArrayBuffer bts = new ByteArrayBuffer(50);
        int current = 0;
        try {
            while ((current = buffStream.read()) != -1){
                bts.append(current);
            }
        } finally {
            // Closing in finally releases the stream even when a read fails.
            buffStream.close();
        }
        
        return EncodingUtils.getString(bts.toByteArray(), "GBK");
    }
}

/*
 * Acts as a SAX handler that captures the weather condition and Celsius temperature from the data
 * attributes of elements inside a current_conditions block, ignoring those names elsewhere.
 * Callers read the values through the getters after parsing; each stays null if not found.
 */
package cn.beldavel.android.geo.google;

import java.io.StringReader;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GoogleWeatherSaxReader extends DefaultHandler{

	  	private String weather;
	    private String temp;

	    /**
	     * Set when current_conditions opens and cleared when it closes, so only its children are
	     * read.
	     */
	    private boolean inForcast ;
	    
	    public GoogleWeatherSaxReader(){
	    	super();
	    }
	    @Override
	    public void startDocument() throws SAXException
	    {
	        inForcast = false;
	    }
	    @Override
	    public void endDocument() throws SAXException
	    {
	    }
	    // External entities are never fetched
	    @Override
	    public InputSource resolveEntity(String publicId, String systemId) throws SAXException
	    {
	        return new InputSource(new StringReader(""));
	    }
	    @Override
	    public void startElement(String namespaceURI, String localName,
	            String qName, Attributes atts) throws SAXException
	    {
	        // Prefers localName and falls back to qName when the parser is not namespace-aware;
	        // lower-casing makes matching case-insensitive.
	        String name = localName.length() == 0 ? qName : localName;
	        name = name.toLowerCase();
	        if (name.equals("current_conditions"))
	            this.inForcast = true;

	        if (inForcast)
	        {
	        	// If several matching elements appear in the block, the last one wins.
	        	if (name.equals("condition"))
	        		this.weather = atts.getValue("data");
	            else if (name.equals("temp_c"))
	            	this.temp = atts.getValue("data");
	        }
	    }
	    @Override
	    public void endElement(String namespaceURI, String localName, String qName)
	            throws SAXException
	    {
	        String name = localName.length() == 0 ? qName : localName;
	        name = name.toLowerCase();
	        if (name.equals("current_conditions"))
	            this.inForcast = false;
	    }

		public String getWeather() {
			return weather;
		}

		public String getTemp() {
			return temp;
		}

	
}

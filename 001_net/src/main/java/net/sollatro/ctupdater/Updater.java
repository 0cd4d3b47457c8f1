/*
 * Downloads the SDTM terminology file named on a listing page when the date beside it differs from
 * the last date seen in this JVM, then converts it with CTConverter into a "converted" folder
 * under the work folder. Folders and the URL come from system properties, and main runs one check
 * and prints any exception.
 */
package net.sollatro.ctupdater;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;

import net.sollatro.ctconverter.CTConverter;

public class Updater {
	/**
	 * Holds the last date seen; its starting text never equals a date beginning with "20", so the
	 * first call in a JVM always downloads.
	 */
	static String SDTMdate="SDTM";
	static String SENDdate="SEND";
	static String ADaMdate="ADaM";
	static String UNIIdate="UNII";
	static String NDFRTdate="NDFRT";
	static String SNOMEDdate="SNOWMED";

	/**
	 * The CT listing page (the file is fetched beside it), the folder the file is saved and converted
	 * in, and the folder a dated copy folder is made in; system properties, defaults as first written.
	 */
	static String listingUrl() {
		return System.getProperty("ctupdater.url", "https://evs.nci.nih.gov/ftp1/CDISC/SDTM/");
	}

	static String workFolder() {
		return System.getProperty("ctupdater.workFolder", "C:\\Users\\jdoe\\Google Drive\\Project backups\\terminologies");
	}

	static String dataFolder() {
		return System.getProperty("ctupdater.dataFolder", "config/data/CDISC/SDTM/");
	}
	
	public static void updateSDTM() throws Exception{
		URL website = new URL(listingUrl());
		BufferedReader in = new BufferedReader(new InputStreamReader(website.openStream()));
		String inputLine;
		String body = "";
		while ((inputLine = in.readLine()) != null){
			body=body+inputLine;
		}
		in.close();
		// Takes the first "20" after the last mention of the file name and reads the next 10
		// characters as the live date; lines were joined with no separator, so the search runs
		// over one long string.
		int dateIndex=body.indexOf("20",body.lastIndexOf("SDTM Terminology.odm.xml"));
		String liveDate=body.substring(dateIndex, dateIndex+10);
		if (!SDTMdate.equals(liveDate)){
			String SDTMdir = dataFolder()+liveDate;
			new File(SDTMdir).mkdirs();
			String SDTMfilename = new File(workFolder(), "SDTM Terminology.odm.xml").getPath();
			// The file name is resolved against the listing URL, with the space written as %20.
			URL SDTMurl = new URL(website, "SDTM%20Terminology.odm.xml");
			ReadableByteChannel rbc = Channels.newChannel(SDTMurl.openStream());
			FileOutputStream fileOutputStream = new FileOutputStream(SDTMfilename);
			fileOutputStream.getChannel().transferFrom(rbc, 0, Long.MAX_VALUE);
			fileOutputStream.flush();
			fileOutputStream.close();
			File file = new File(SDTMfilename);
			File dir = new File(workFolder(), "converted");
			dir.mkdirs();
			CTConverter convertedSDTM = new CTConverter(file, dir);
			convertedSDTM.convert();
			// The date is stored only after conversion returns, so a failed run downloads again on
			// the next call.
			SDTMdate=liveDate;
			System.out.println("Created SDTM xml!");
		}
		else{
			System.out.println("SDTM terminology already up to date!");
		}
	}
	
	public static void main(String[] args){
		try{
			updateSDTM();
		}
		catch(Exception e){
			e.printStackTrace();
		}
		System.out.println("Finished Running!");
	}
	
}

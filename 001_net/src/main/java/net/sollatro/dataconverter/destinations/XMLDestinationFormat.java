/*
 * Streams a dataset as Dataset-XML: an ODM root holding one ClinicalData element, with an
 * ItemGroupData element per record and an ItemData element per non-empty value. The file and its
 * header are opened on the first writeRecord call, or in close for an empty dataset, because the
 * study OID may come from the first record. The study OID and metadata-version OID come from the
 * define document when it has them. close ends the two open elements and closes the writer.
 */
package net.sollatro.dataconverter.destinations;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;

import javax.xml.transform.TransformerConfigurationException;

import net.sollatro.parsing.xml.XmlWriter;
import net.sollatro.validator.data.DataRecord;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class XMLDestinationFormat extends AbstractDestinationFormat {

	/**
	 * Dataset-XML attributes are qualified with DATASET_XML_NAMESPACE under the prefix data, while
	 * elements use ODM_NAMESPACE.
	 */
	public final static String ODM_NAMESPACE			   = "http://www.cdisc.org/ns/odm/v1.3";
	public final static String DATASET_XML_NAMESPACE	   = "http://www.cdisc.org/ns/Dataset-XML/v1.0";
	public final static String DATASET_XML_PREFIX = "data";
	public final static String DATASET_XML_VERSION = "1.0";
	public final static String ODM_VERSION = "1.3.2";
	private final static String ORIGINATOR = "IxroVo Community Data Converter";
	
	protected String studyOID;
	protected String metaDataVersionOID;
	protected Document defineXML;
	
	protected FileOutputStream outputStream;

	protected XmlWriter writer;
	protected boolean isDefine2;
	/**
	 * Value of the ItemGroupDataSeq attribute, starting at 1 and raised once per record written.
	 */
	protected int sequenceNumber = 1;

	protected final Map<String, String> variableOIDMap;
	protected final String itemGroupDefOid;

	public XMLDestinationFormat(Document defineDoc, String outputPath, boolean isDefine2, String itemGroupDefOID, Map<String, String> variableOIDs) throws IOException {
		super(outputPath);		
		this.defineXML = defineDoc;
		this.isDefine2 = isDefine2;
		
		variableOIDMap = variableOIDs;
		itemGroupDefOid  = itemGroupDefOID;
	}

	@Override
	public boolean writeRecord(DataRecord record) {
		// The first record opens the file. If opening fails, the record is dropped and false is
		// returned.
		if( writer == null && !open( record ) ) {
			return false;
		}
		
		try {
			XmlWriter.SimpleAttributes attributes = writer.newAttributes().addAttribute( "ItemGroupOID",
					itemGroupDefOid ).addAttribute( DATASET_XML_NAMESPACE, "ItemGroupDataSeq", 
							String.valueOf( sequenceNumber++ ) );
	
			writer.startElement( "ItemGroupData", attributes );
			
			for(final VariableMetadata variable : variableMetadata) {
				// Empty values produce no ItemData element; getValue must not return null, because
				// toString is called on it.
				if( StringUtils.isNotEmpty(record.getValue(variable.getName()).toString() ) ) {
					final XmlWriter.SimpleAttributes itemAttributes = writer.newAttributes()
						.addAttribute( "ItemOID", variableOIDMap.get(variable.getName().toUpperCase() ) )
						.addAttribute( "Value", record.getValue( variable.getName() ).toString() );
					
					writer.simpleElement( "ItemData", itemAttributes );
				}
			}
			
			writer.endElement( "ItemGroupData" );
		} catch (SAXException e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
	}

	/**
	 * Opens the file and writes the header, on the first record because the study OID may have to
	 * come from that record's STUDYID, or on close (record null) for an empty dataset.
	 */
	private boolean open( DataRecord record ) {
		try {
			outputStream = new FileOutputStream( new File( outputPath,
					name + ".xml" ) );
			writer = new XmlWriter( outputStream, ODM_NAMESPACE );
			
			writer.addMapping( DATASET_XML_NAMESPACE, DATASET_XML_PREFIX );
			
			// The define document's first Study element decides the study OID. Without one, the
			// OID is the first record's STUDYID, or empty when an empty dataset is closed.
			if(	defineXML.getElementsByTagName( "Study" ).getLength() != 0 ) {
				studyOID = ((Element)( defineXML.getElementsByTagName( "Study" ).item( 0 ) ) )
						.getAttributeNode( "OID" ).getValue();
			} else {
				studyOID = record == null ? "" : record.getValue( "STUDYID" ).toString();
			}
				
			// Falls back to the study OID when the define document has no MetaDataVersion element.
			if( defineXML.getElementsByTagName( "MetaDataVersion" ).getLength() != 0 ) {
				metaDataVersionOID = ( (Element)( defineXML.getElementsByTagName( "MetaDataVersion" )
						.item( 0 ) ) ).getAttributeNode( "OID" ).getValue();
			} else { metaDataVersionOID = studyOID; }
			
			writeHeader();
			return true;
		} catch (IOException | SAXException | TransformerConfigurationException | IllegalStateException e) {
			e.printStackTrace();
			
			return false;
		}
	}

	@Override
	public void close() throws Exception {
		// For an empty dataset the header is written here, so the file still holds the ODM and
		// ClinicalData elements.
		if( writer == null && !open( null ) ) {
			throw new IOException( "Failed to create " + name + ".xml" );
		}
		// Ends the elements writeHeader opened, innermost first.
		writer.endElement( "ClinicalData" );
		writer.endElement( "ODM" );
		
		writer.close();
	}

	public void writeHeader() {
		final XmlWriter.SimpleAttributes odmAttributes;
		// CreationDateTime is local time in ISO format with no zone offset.
		final LocalDateTime creationDateTime = LocalDateTime.now();
		final String formattedDateTime = DateTimeFormatter.ISO_LOCAL_DATE_TIME.format( creationDateTime ); 

		// FileOID joins both OIDs: study S1 and item group IG.DM give "S1 (IG.DM)".
		odmAttributes = writer.newAttributes()
				.addAttribute( "FileType", "Snapshot" )
				.addAttribute( "ODMVersion", ODM_VERSION )
				.addAttribute( DATASET_XML_NAMESPACE, "DatasetXMLVersion", DATASET_XML_VERSION )
				.addAttribute( "FileOID", String.format( "%s (%s)", studyOID, itemGroupDefOid ) )			
				.addAttribute( "CreationDateTime", formattedDateTime )
				.addAttribute( "Originator", ORIGINATOR )
				.addAttribute( "SourceSystem", "IxroVo Community" )
				.addAttribute( "SourceSystemVersion", "2.0" );

		final XmlWriter.SimpleAttributes clinicalDataAttributes = writer.newAttributes()
			.addAttribute( "StudyOID", studyOID )
			.addAttribute( "MetaDataVersionOID", metaDataVersionOID );
 
		try {
			// Both elements are left open for the records that follow, and close ends them.
			writer.startElement( "ODM", odmAttributes );
			writer.startElement( "ClinicalData", clinicalDataAttributes );
		} catch (SAXException e) {
			throw new IllegalStateException( "Failed to write the Dataset-XML header", e );
		}
	}

	public List<VariableMetadata> getVariables() {
		return variableMetadata;
	}

	@Override
	public boolean isPreprocessRequired() {
		return false;
	}

	@Override
	public boolean preprocess(DataRecord record) {
		throw new UnsupportedOperationException( "Dataset-XML files do not require " +
				"preprocessing." );
	}

	@Override
	public void preprocessingComplete() {
		throw new UnsupportedOperationException( "Dataset-XML files do not require " +
				"preprocessing." );
	}
}

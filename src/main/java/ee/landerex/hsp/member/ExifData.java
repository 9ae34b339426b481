package ee.landerex.hsp.member;

import java.util.Properties;

/**
 * Properties collection (a Hashtable) used to store EXIF metadata
 * 
 */
public class ExifData extends Properties {

}

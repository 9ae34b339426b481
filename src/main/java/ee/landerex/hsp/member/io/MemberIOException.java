package ee.landerex.hsp.member.io;

import java.io.File;

/**
 * io exception for memebr io class
 * 
 */
public class MemberIOException extends Exception {

    public MemberIOException(String message, File file) {
        // The message is the text followed by ": " and the file path, so file must not be null.
        super(message + ": " + file.getPath());
    }
}

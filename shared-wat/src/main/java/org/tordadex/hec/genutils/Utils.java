package org.tordadex.hec.genutils;

import java.awt.Component;
import java.awt.Container;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.CopyOption;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextField;

import org.jdom.Content;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

//==============================================================================
// Utils - utility classes and functions
//==============================================================================

public class Utils {
    
    // ClearVisitor
    // Internal class used to completely clear a directory tree and throw an
    // exception if something goes wrong
    // Note that we need to preserve the input directory, which will most likely
    // itself be populated by sub directories that may need to be deleted
    private static class ClearVisitor extends SimpleFileVisitor<Path> {
        /**
         * Root of the walk. Everything beneath it is deleted, but the root itself is kept.
         */
        private final Path dirPath;

        // Constructor
        public ClearVisitor(Path dirPath) {
            this.dirPath = dirPath;
        }
        
        // visitFile - private visitor to delete files
        @Override
        public FileVisitResult visitFile(Path filePath, BasicFileAttributes attr)
                throws IOException {
            Files.delete(filePath);
            return FileVisitResult.CONTINUE;
        }

        // postVisitDirectory - private visitor to delete directory. We should only get here
        // after all files below this directory, if any, have been deleted
        @Override
        public FileVisitResult postVisitDirectory(Path dirPath, IOException e) throws IOException {
            if (e == null) {
                // Delete every directory except the original one
                if (dirPath.compareTo(this.dirPath) != 0) {
                    Files.delete(dirPath);
                }
                return FileVisitResult.CONTINUE;
            }
            else {
                // Rethrowing stops the walk. walkFileTree passes the exception on, and
                // clearDirectory wraps it in a JException.
                throw e;
            }
        }
    
    } // end of class ClearVisitor
    
    
    // createDirectory - create a new directory if it doesn't already exist.
    // If clearDir is true, we delete all files and subdirectories
    public static void createDirectory(
        Path dirPath,
        boolean clearDir
    ) throws JException {        
        // If it doesn't exist, we (try to) create it
        // If it does exist and clearDir is true, we delete all existing files
        if (!Files.exists(dirPath)) {
            // Create directory
            try {
                Files.createDirectories(dirPath);
            }
            catch (Exception e) {
                throw new JException("Error creating directory " + dirPath.toString() + 
                    ": " + e.getMessage());
            }
        }
        else if (clearDir) {
            clearDirectory(dirPath);
        }        
    }
    
    
    // clearDirectory - delete all files in all subdirectories of the treePath. 
    // (We do *not* delete the parent directory.)
    // Note: It is the caller's responsibility to determine whether this directory
    //       should be cleared at all!
    public static void clearDirectory(Path dirPath) throws JException {
        try {
            Files.walkFileTree(dirPath, new ClearVisitor(dirPath));            
        }
        catch (Exception e) {
            throw new JException("Error clearing directory " +
                dirPath.toString() + ": " + e.getMessage());
        }        
    }
    
    
    // copyFiles - copy files in the source file list to a destination directory
    // If the directory already exists, it is cleared of all files if clearDir is true
    // Files with the same name are replaced
    public static void copyFiles(
        List<Path> srcFileList,
        Path destDir,
        boolean clearDir
    ) throws JException {
        
        // Create the directory if necessary
        try {
            createDirectory(destDir, clearDir);
        }
        catch (Exception e) {
            throw new JException("Error copying files: " + e.getMessage());
        }
        
        // Copy the files, replacing duplicates and preserving their attributes
        CopyOption[] options = { StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES };
        for (Path srcFile : srcFileList) {            
            // Only the file name is kept. Two sources with the same name in different directories
            // land on one destination file, and the later one overwrites the earlier.
            Path destFile = destDir.resolve(srcFile.getFileName());       
            try {
                // The first failure stops the loop. Files copied before it stay in place.
                Files.copy(srcFile, destFile, options);
            }
            catch (Exception e) {
                throw new JException("Error copying " + srcFile.toString() + " to " + 
                    destFile.toString() + ": " + e.getMessage());
            }
        }   
    }
    
    
    // parseFileName - parse the file name into base name & suffix
    // The suffix is anything after the last period e.g. mydata.csv -> mydata, csv
    // A ".gz" string will tack one more suffix onto an existing one e.g. 
    //   mydata.csv.gz -> mydata, csv.gz
    // Files without suffixes are returned as "mydata", null
    public static String[] parseFileName(String fileName) {
        String[] parsedName = new String[2];
        
        // Deal with .gz suffix
        String baseName = fileName;
        String suffix   = "";
        // Example: "a.csv.gz" becomes base "a.csv" here, then "a" with suffix "csv.gz". For
        // "data.gz" nothing is split, and the suffix is returned as ".gz" with its leading dot.
        if (baseName.endsWith(".gz")) {
            baseName = baseName.substring(0, baseName.length() - 3);
            suffix   = ".gz";
        }
        
        // Split on the final occurrence
        String[] parts = baseName.split("\\.(?=[^\\.]+$)");
        
        // Include multiple-dot suffixes
        if (parts.length == 2) {
            suffix = parts[1] + suffix;
        }
        
        // Assemble the output array
        parsedName[0] = parts[0];
        parsedName[1] = suffix.isEmpty() ? null : suffix;
        
        return parsedName;
    }  
    
    
    // removeFileSuffix - remove file suffix, if any. Does not check whether suffix is valid
    public static String removeFileSuffix(String fileName) {
        // Deal with .gz suffix
        String baseName = fileName;
        if (baseName.endsWith(".gz")) {
            baseName = baseName.substring(0, baseName.length() - 3);          
        }
        
        // Split on the final occurrence
        String[] parts = baseName.split("\\.(?=[^\\.]+$)");
        // Uses the same split as parseFileName, so the result matches parseFileName's base name.
        baseName = parts[0];
        return baseName;
    }
    

    // parseDouble - parse double value. Return NaN on error
    public static double parseDouble(String str) {
        double value;
        try {
            value = Double.parseDouble(str);
        }
        catch (Exception e) {
            value = Double.NaN;
        }
        return value;
    }

    
    // isEmpty - return true if a string is null or empty
    public static boolean isEmpty(String str) {
        if (str == null || str.isEmpty()) {
            return true;
        }
        else {
            return false;
        }
    }
    

    // truncate - truncate a string if necessary. Truncated strings will end with "..."
    public static String truncate(String str, int maxLen) {
        // Must allow room for "..."
        maxLen = Math.max(maxLen, 4);
        int len = str.length();
        if (len <= maxLen) {
            return str;
        } else {
            return str.substring(0, maxLen - 3) + "...";
        }
    }
    
    
    // createDocument - create empty XML document with top level element
    public static Document createDocument(String docName) throws JException {
        Document doc = null;
        try {
            Element docElem = new Element(docName);
            doc = new Document(docElem);
        }
        catch (Exception e) {
            throw new JException("Error creating document " + docName + 
                ": " + e.getMessage()); 
        }
        return doc;
    }
    
    
    // appendElement - append a new child element to the parent element. The value string 
    // parameter is included as the text of the element. If the value parameter is empty
    // or null, no element is added and the function returns null.
    public static Element appendElement(
        Element parentElem,
        String name,
        String value
    ) {
        Element childElem = null;
        if (!isEmpty(value)) {
            childElem = new Element(name);
            childElem.setText(value);
            parentElem.addContent(childElem);
        }
        return childElem;
    }
    
    
    // appendElement - append a new integer child element to the parent element. The value 
    // integer parameter is included as the text of the element
    public static Element appendElement(
        Element parentElem,
        String name,
        int value
    ) {
        return appendElement(parentElem, name, Integer.toString(value));
    }
    
    
    // appendElement - append an empty child element to the parent element. It can be
    // used as a place holder or to add attributes or child elements
    public static Element appendElement(
        Element parentElem,
        String name
    ) {
        Element childElem = new Element(name);
        parentElem.addContent(childElem);
        return childElem;
    }
    
    
    // childElement - find child element. Returns null if not found
    public static Element childElement(
        Element parentElem,
        String name
    ) {
        Element childElem = null;
        int size = parentElem.getContentSize();                
        // Returns the first matching child in content order and stops scanning once found. Text
        // and other non-element content is skipped.
        for (int i = 0; childElem == null && i < size; ++i) {
            Content content = parentElem.getContent(i);
            if (content instanceof Element) {
                Element elem = (Element) content;
                if (elem.getName().equals(name)) {
                    childElem = elem;
                }
            }
        }
        return childElem;
    }
    

    // childElementText - find the text value of the named child element of the parent
    // element. Returns null if a child element with that name does not exist
    public static String childElementText(
        Element parentElem,
        String name
    ) {
        String text = null;
        Element childElem = childElement(parentElem, name);
        if (childElem != null) {
            text = childElem.getText();
        }
        return text;
    }
    
    
    // newBuilder - create a SAX builder that does not load external entities or DTDs
    private static SAXBuilder newBuilder() {
        SAXBuilder builder = new SAXBuilder();
        // Both readDocument and stringToDocument use this builder, so neither loads external
        // entities or external DTDs.
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        return builder;
    }
    
        
    // readDocument - read an XML file into an XMLDocument object
    public static Document readDocument(
        Path docFile
    ) throws JException {
        Document doc = null;
        try {
            SAXBuilder builder = newBuilder();
            doc = builder.build(docFile.toFile());            
        }
        catch (Exception e) {
            throw new JException("Error reading document " +
                docFile.toString() + ": " + e.getMessage());
        }
        return doc;    
    }
    
   
    // writeDocument - write an XML DocumentObject to a file
    public static void writeDocument(Document doc, Path docFile) throws JException {
        try (FileWriter fileWriter = new FileWriter(docFile.toFile(), StandardCharsets.UTF_8)) {
            XMLOutputter outputter = new XMLOutputter();
            outputter.setFormat(Format.getPrettyFormat());
            outputter.output(doc, fileWriter);
        }
        catch (Exception e) {                      
            // Uses the Document's toString in the message, not its serialized XML.
            String str = truncate(doc.toString(), 128);
            throw new JException("Error writing document \"" + str + "\" to " +
                docFile.toString() + ": " + e.getMessage());
        }   
    }
    
    
    // setAttribute - set the value of an attribute. If the value string parameter
    // is empty or null, no attribute is added
    public static void setAttribute(Element elem, String name, String value) {
        if (!isEmpty(value)) {
            elem.setAttribute(name, value);
        }
    }
    
    
    // stringToDocument - create document from string
    public static Document stringToDocument(String docText) throws JException {
        Document doc = null;
        try {
            SAXBuilder builder = newBuilder();
            doc = builder.build(new StringReader(docText));
        }
        catch (Exception e) {            
            String str = truncate(docText, 128);
            throw new JException("Error creating document \"" + str + "\": " + 
                e.getMessage());
        }
        return doc;
    }
    
    
    // documentToString - convert document to string
    public static String documentToString(Document doc) {
        String str = null;
        XMLOutputter outputter = new XMLOutputter();
        str = outputter.outputString(doc);
        // Strips every line break so the whole document comes back as a single line.
        str = str.replaceAll("\n|\r", "");
        return str;
    }
    

    // enableDialog - enable all dialog buttons, including those in nested containers
    public static void enableDialog(Container cont) {
        // Only enables buttons, never disables. JButton is tested first because a JButton is also
        // a Container.
        for (Component comp : cont.getComponents()) {
            if (comp instanceof JButton) {
                ((JButton)comp).setEnabled(true);
            }
            else if (comp instanceof Container) {
                enableDialog((Container)comp);
            }    
        }        
    }
    
    
    // dialogToDocument - convert dialog text fields to a document
    public static Document dialogToDocument(JDialog dialog) throws JException {
        Document doc = null;
        Element docElem = null;
        
        // Create the document
        doc = createDocument("Components");
        docElem = doc.getRootElement();

        // Extract dialog components
        List<Component> compList = new ArrayList<Component>();
        getComponents(dialog.getContentPane(), compList);
        
        // Populate document
        for (Component comp : compList) {
            // Save text field values
            if (comp instanceof JTextField) {
                Element elem = appendElement(docElem, "JTextField");
                setAttribute(elem, "name", comp.getName());
                elem.setAttribute("value", ((JTextField)comp).getText()); 
            }            
        }
        return doc;
    }

    
    // documentToDialog - restore dialog components from document
    public static void documentToDialog(Document doc, JDialog dialog) {
        // Extract dialog components and place in a map so we can restore values
        List<Component> compList = new ArrayList<Component>();
        HashMap<String, Component> compMap = new HashMap<String, Component>();
        getComponents(dialog.getContentPane(), compList);
        for (Component comp : compList) {
            // If several fields share a name, the last one wins. Unnamed fields all share the null
            // key.
            compMap.put(comp.getName(), comp);
        }

        // Place children elements in a list
        List<Element> elemList = new ArrayList<Element>();
        for (Object obj : doc.getRootElement().getChildren()) {
            elemList.add((Element)obj);
        }

        // Iterate over the XML elements, restoring values to the dialog components with
        //   matching names
        for (Element elem : elemList) {
            // Restore text field values
            if (elem.getName().equals("JTextField")) {
                String name = elem.getAttributeValue("name");
                String text = elem.getAttributeValue("value");
                if (compMap.containsKey(name)) {
                    // The cast holds because getComponents collects only JTextField instances.
                    JTextField textField = (JTextField)compMap.get(name);
                    textField.setText(text);
                    // Puts the caret at the end of the restored text. The tooltip shows the full
                    // value.
                    textField.setCaretPosition(text.length());
                    textField.setToolTipText(text);
                }                
            }                    
        }
    }
    
        
    // getComponents - recursive function to create list of textfield components
    // This implementation ignores the parent-child relationships of the components
    private static void getComponents(Container cont, List<Component> compList) {
        for (Component comp : cont.getComponents()) {
            if (comp instanceof JTextField) {
                compList.add(comp);
            }
            else if (comp instanceof Container) {
                getComponents((Container)comp, compList);                
            }
        }
    }

}

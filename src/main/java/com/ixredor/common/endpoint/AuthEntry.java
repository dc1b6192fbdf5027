package com.ixredor.common.endpoint;

import com.ixredor.common.web.jar.JarException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Authentication entry holding the credentials for an Endpoint scope
 */
public class AuthEntry {
    
    /** The scope this authorization will apply to */
    Endpoint scope;
    
    /** The username for this authentication entry */
    String username;
    
    /** The password for this authentication entry */
    String password;
    
    /** Credentials, created lazily from username and password */
    DomainCredentials credentials = null;
    
    /**
     * Gets the DomainCredentials for the Endpoint
     * 
     * @param scope
     * @return null if the Endpoint does not match the authorization entry's scope,
     *               DomainCredentials otherwise
     */
    public DomainCredentials getCredentials(Endpoint scope) {
        // The scopes are compared using the argument's equals, so a null argument throws.
        if (!scope.equals(this.scope)) {
            return null;
        }
        
        // Credentials are built once, on the first matching call, and reused. Later calls see
        // setCredentials replacements but not changes to username or password.
        if (credentials == null) {
            credentials = new DomainCredentials(username, password);
        }
        
        return credentials;
    }
    
    /**
     * Gets the Endpoint scope
     * 
     * @return
     */
    public Endpoint getScope() {
        return scope;
    }
    
    /**
     * Gets the realm for the Endpoint
     * 
     * @return Always null
     */
    public String getRealm() {
        return null;
    }
    
    /**
     * Sets the DomainCredentials for this authentication entry. Use of this should be avoided,
     * except in cases where the password cannot be determined initially, i.e. the user is asked
     * to provide it.
     */
    public void setCredentials(DomainCredentials credentials) {
        // Setting null makes the next matching getCredentials rebuild the credentials from
        // username and password.
        this.credentials = credentials;
    }
    
    /**
     * Resets the authentication entry; does nothing here.
     */
    public void reset() {
        
    }
    
    /**
     * Determines if the Authentication Entry contains any data.
     * 
     * @return Always false
     */
    public boolean isEmpty() {
        // Returns false even when the username and password are null.
        return false;
    }
    
    /**
     * Constructor
     * 
     * @param scope The scope this entry applies to
     * @param username The username for authentication
     * @param password The password for authentication
     */
    public AuthEntry(Endpoint scope, String username, String password) {
        // The values are stored raw; domain parsing is deferred to getCredentials.
        this.scope = scope;
        this.username = username;
        this.password = password;
    }

    /**
     * Constructor
     */
    public AuthEntry() {
    }
    
    /**
     * Lists all the subpackages in a jar file
     * 
     * @param jarUrl The url to the location of the jar
     * @param pkg The base package to search for subpackages
     * @return A list of all subpackages of the given package
     * @throws JarException If the jar could not be accessed due to an IOException
     */
    private static ArrayList<String> listSubpackages(URL jarUrl, String pkg) 
    throws JarException {
        ArrayList<String> subpkgs = new ArrayList<String>();
        
        try {
            // open a connection to the jar
            InputStream is = jarUrl.openStream();
            ZipInputStream zis = new ZipInputStream(is);
            try {
            
            // read entries from the jar
            ZipEntry ze = null;
            
            while ((ze = zis.getNextEntry()) != null) {
                // parse the name of the entry, dropping leading and trailing slashes
                String name = ze.getName();
                String pkgname = name.substring(name.startsWith("/") ? 1 : 0,
                        name.endsWith("/") ? name.length() - 1 : name.length()).replaceAll("/", ".");
                
                // check if it's a directory, and it's name starts with the pkg we're looking for, 
                // but is not the package itself (i.e. it's a subpackage)
                if (ze.isDirectory() && pkgname.startsWith(pkg + ".") && !pkgname.equals(pkg)) {
                    subpkgs.add(pkgname);
                }
            }
            
            } finally {
            // close input streams
            zis.close();
            is.close();
            }
        } catch (IOException ie) {
            throw new JarException("Problem get subpackages from jar.", ie);
        }
        
        return subpkgs;
    }
    
    /**
     * Converts a path (i.e. a/b/c) to a package (i.e. a.b.c)
     * 
     * @param path The path to convert
     * @return The path converted in a package address
     */
    public static String toPackageName(String path) {
        return path.substring(path.startsWith("/") ? 1 : 0,
                path.endsWith("/") ? path.length() - 1 : path.length()).replaceAll("/", ".");
    }
}

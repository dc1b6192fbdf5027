package com.ixredor.common.config2;

import com.ixredor.common.endpoint.DomainCredentials;
import com.ixredor.common.endpoint.UrlWrapper;
import com.ixredor.common.export.ServerXmlHelper;
import com.ixredor.common.report.crypto.AesCrypto;
import com.ixredor.common.report.crypto.CryptoException;
import com.ixredor.common.solr.ManagedSolrServer;
import com.ixredor.common.solr.ServerId;
import com.ixredor.common.solr.ServerRole;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

/**
 * The purpose of this class is to represent a server
 * as it is defined in the xml config file.
 *
 */
public final class ServerEntry {

   /**
    * One server element of the config file. The entry holds either a credentials reference or its
    * own user and password, and write emits only one of the two.
    */
   private ServerId serverId;
   private String url;
   private ServerRole role;
   private String user;
   private String password;
   private ServerId credentialsSameAs = null;
   private boolean enabled = true;

   private UrlWrapper urlWrapper = null;

   /**
    * Creates an enabled entry without a credentials reference.
    *
    * @param serverId
    * @param url
    * @param role
    * @param user
    * @param password
    * @param sameAs not used
    * @throws ConfigException if the role is not known
    */
   public ServerEntry(String serverId, String url,
		                   String role, String user, String password, String sameAs) throws ConfigException {
	   // Entries from this constructor are always enabled and never carry a credentials reference,
	   // whatever sameAs holds.
	   this(serverId, url, role, user, password, null, true);
   }
   
   /**
    *
    * @param serverId
    * @param url
    * @param role
    * @param user
    * @param password
    * @param sameAs id of the server whose credentials are shared, may be empty
    * @param enabled
    * @throws ConfigException if the role is not known
    */
   public ServerEntry(String serverId, String url,
                      String role, String user, String password, String sameAs, boolean enabled) throws ConfigException {
      this.serverId = new ServerId(serverId);
      this.url = url;

      // A null or empty role means USER. Any other text must match a role name ignoring case.
      if (role == null || role.length() == 0)
         this.role = ServerRole.USER;
      else
         this.role = parseRole(role);
      // parseRole returns null when nothing matches, and that is the only way an unknown role is
      // rejected here.
      if (this.role == null)
         throw new ConfigException("Invalid role, " + role + " provided for server " + url);
      this.user = user;
      this.password = password;
      // An empty sameAs counts the same as null, so the entry keeps its own user and password.
      if (sameAs != null && sameAs.length() > 0)
    	  this.credentialsSameAs = new ServerId(sameAs);
      this.enabled = enabled;
   }

   /**
    *
    * @param server
    */
   public ServerEntry(ManagedSolrServer server) {
      String user = null;
      String password = null;
      ServerId sameAsId = null;
      
      // Capture the fact that we consider sharing credentials with another server as overriding.
      ServerId id = server.getCredsSameAs();
      // When a reference is set, the server's own credentials are not read, so user and password
      // stay null.
      if (id != null) {
    	  sameAsId = id;
      }
      else {
    	  DomainCredentials creds = server.getCredentials();
	      // A server with no credentials leaves both user and password null.
	      if (creds != null) {
	         user = creds.getQualifiedUsername(true);
	         password = creds.getPassword();
	      }
      }
      this.serverId = server.getServerId();
      this.url = server.getConfig().resolveName(true);
      this.role = server.getRole();
      this.user = user;
      this.password = password;
      this.credentialsSameAs = sameAsId;
      this.enabled = server.isEnabled();
   }

   /**
    * Map the role provided into a ServerRole.
    *
    * @param role
    * @return Server role or null if not found.
    */
   private static ServerRole parseRole(String role) {
      ServerRole serverRole = null;

      // The first case-insensitive match wins. Lower-case names written by write are read back
      // here.
      for (ServerRole roleValue : ServerRole.roles()) {
         if (role.equalsIgnoreCase(roleValue.name())) {
            serverRole = roleValue;
            break;
         }
      }

      return serverRole;
   }

   /**
    * @return the serverId
    */
   public final ServerId getServerId() {
      return serverId;
   }

   /**
    * @return the url
    */
   public final String getUrl() {
      return url;
   }

   /**
    * @return the urlWrapper
    */
   private UrlWrapper getUrlWrapper() {
      // The wrapper is built on the first call and then reused. url is only assigned in the
      // constructors, so the cached wrapper always matches it.
      if (urlWrapper == null) {
         urlWrapper = new UrlWrapper(this.url);
      }
      return urlWrapper;
   }

   /**
    * @return the role (default is USER)
    */
   public final ServerRole getRole() {
      return role;
   }

   /**
    * @return the user
    */
   public final String getUser() {
      return user;
   }

   /**
    * @return the password
    */
   public final String getPassword() {
      return this.password;
   }
   
   /**
    * Set password.
    * @param password
    */
   private void setPassword(String password) {
	   this.password = password;
   }
   
   /**
    * @return credentialsSameAs
    */
   public final ServerId getCredentialsSameAs() {
	   return this.credentialsSameAs;
   }

   /**
    * Return a boolean indicating that this server is enabled
    * for discovery.
    *
    * @return true if enabled for discover, false if not.
    */
   public final boolean isEnabled() {
      return this.enabled;
   }

   /**
    * Write this server entry to the BufferedWriter provided.
    *
    * @param writer BufferedWriter
    */
   public final void write(BufferedWriter writer) throws CryptoException, IOException {
      // Used for attributes:
      // attr="<attribute name>" 
      ArrayList<String> attributeNames = new ArrayList<String>();
      ArrayList<String> attributeValues = new ArrayList<String>();

      // Attributes are written in a fixed order: id, url, role, then either the reference or user
      // and pwd, then enabled.
      attributeNames.add(ConfigReader.Attribute.ID.getName());
      attributeValues.add(this.serverId.getValue());

      attributeNames.add(ConfigReader.Attribute.URL.getName());
      attributeValues.add(this.url);

      attributeNames.add(ConfigReader.Attribute.ROLE.getName());
      attributeValues.add(this.role.name().toLowerCase());

      // The two credential forms never both appear. A reference hides user and password from the
      // file even when they are set.
      if (this.credentialsSameAs != null) {
    	  attributeNames.add(ConfigReader.Attribute.CREDSSAMEAS.getName());
          attributeValues.add(this.credentialsSameAs.getValue());
      }
      else {
	      // A server without credentials has neither attribute.
	      if (this.user != null) {
	         attributeNames.add(ConfigReader.Attribute.USER.getName());
	         attributeValues.add(this.user);
	      }

	      if (this.password != null) {
	         attributeNames.add(ConfigReader.Attribute.PWD.getName());
	         // Only the encrypted password reaches the file. A CryptoException stops the write
	         // before anything is emitted.
	         attributeValues.add(AesCrypto.encrypt(this.password));
	      }
      }

      attributeNames.add(ConfigReader.Attribute.ENABLED.getName());
      attributeValues.add(Boolean.toString(this.enabled));

      // The element name is the lower-case form of SERVER, matching the case used for the role.
      String oElementXml = ServerXmlHelper.emptyElement(ConfigReader.Element.SERVER.name().toLowerCase(), attributeNames, attributeValues);

      writer.write(oElementXml);
   }

   @Override
   public final boolean equals(Object obj) {
      boolean result;
      
      if (!(obj instanceof ServerEntry)) {
          return false;
      }
      ServerEntry otherEntry = (ServerEntry)obj;

      ServerId thisCredsSameAs = credentialsSameAs;
      ServerId otherCredsSameAs = otherEntry.credentialsSameAs;
      boolean sameCreds = 
    		  (thisCredsSameAs == null && otherCredsSameAs == null) ||            				//There are no credentialsSameAs for both server entries
    		  (thisCredsSameAs != null && otherCredsSameAs != null &&				              //Both servers have a value for credentialsSameAs we only care if
    		  thisCredsSameAs.equals(otherCredsSameAs));															  //the values are the same.
      
      ServerId otherId = otherEntry.serverId;
      // Id, url, role, user, password, reference and enabled must all match for two entries to be
      // equal.
      if (this.serverId.equals(otherId)) {
         if (this.url.equals(otherEntry.url)) {
            if (this.role == otherEntry.role) {
               // User and password are compared null-safely because entries with a reference carry
               // null for both.
               if (Objects.equals(this.user, otherEntry.user)) {
                  
            	  // Passwords can only be the same as long as credentialsSameAs is the same. 

                  if (Objects.equals(this.password, otherEntry.password) && sameCreds) {
                     if (this.enabled == otherEntry.enabled)
                        result = true;
                     else
                        result = false;
                  } else
                     result = false;
               } else
                  result = false;
            } else
               result = false;
         } else
            result = false;
      } else
         result = false;

      return result;
   }

}

/*
 * Connects to an IMAP mailbox over SSL and opens the inbox read-only, so message flags are left
 * unchanged. For each message it prints the sender addresses and the content type. For multipart
 * messages it also prints the part count, each part's content type and the content of plain text
 * parts.
 */
package com.ixredor.common.mail;

import java.util.Properties;

import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Store;

/**
 * Prints the senders, content types and plain text parts of the messages in an IMAP inbox.
 */
public final class InboxDumper {
	
	@SuppressWarnings("unused")
	private static void printInbox() {
		Properties properties = new Properties();
		// With imaps as the store protocol, session.getStore() returns an SSL IMAP store without
		// naming a protocol.
		properties.setProperty("mail.store.protocol", "imaps");
		Store store = null;
		Folder folder = null;
		
		try {
			Session session = Session.getInstance(properties, null);
			store = session.getStore();
			store.connect("imap.gmail.com", "demo-user@mailbox.example", "PASSWORD_PLACEHOLDER");
			folder = store.getFolder("INBOX");
			folder.open(Folder.READ_ONLY);

			// JavaMail numbers messages from 1 up to getMessageCount(), inclusive.
			for (int i = 1; i <= folder.getMessageCount(); i++) {
				Message message = folder.getMessage(i);
				for (Address address : message.getFrom()) {
					System.out.println("\nFROM:" + address.toString());
				}
				System.out.println(message.getContentType());

				// body parts; only plain text parts get their content printed
				Object content = message.getContent();
				// A message that is not multipart stops here, after its content type has been
				// printed.
				if (!(content instanceof Multipart)) {
					continue;
				}
				Multipart multipart = (Multipart) content;
				System.out.println(multipart.getCount());
				for (int j = 0; j < multipart.getCount(); j++) {
					BodyPart part = multipart.getBodyPart(j);
					System.out.println(part.getContentType());
					// The comparison is case-sensitive against an uppercase prefix.
					if (part.getContentType().startsWith("TEXT/PLAIN")) {
						System.out.println(part.getContent());
					}
				}
			}

		} catch (Exception e) {
			// Any failure ends the whole loop, but the finally block still closes the folder and
			// then the store.
			e.printStackTrace();
		} finally {
			try {
				if (folder != null && folder.isOpen()) {
					// Passing false closes the folder without expunging messages marked as
					// deleted.
					folder.close(false);
				}
			} catch (MessagingException e) {
				e.printStackTrace();
			}
			try {
				if (store != null) {
					store.close();
				}
			} catch (MessagingException e) {
				e.printStackTrace();
			}
		}
	}
}

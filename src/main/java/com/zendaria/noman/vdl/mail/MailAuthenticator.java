/*
 * Gives JavaMail the username and password it was built with whenever a mail session asks for
 * authentication.
 */
package com.zendaria.noman.vdl.mail;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

public class MailAuthenticator extends Authenticator {
	String username, password;
	
	public MailAuthenticator(String username, String password) {
		this.username = username;
		this.password = password;
	}
	
	 @Override
	 public PasswordAuthentication getPasswordAuthentication() 
	    { 
	        // A new PasswordAuthentication is built from the stored fields on each request.
	        return new PasswordAuthentication(username, password); 
	    } 
}

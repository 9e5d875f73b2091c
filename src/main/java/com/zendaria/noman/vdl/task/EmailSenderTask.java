/*
 * The constructor only stores the context, address and PIN. doInBackground builds an authenticated
 * SMTP session from string and integer resources and sends a one-line plain-text message. It then
 * returns whether the send succeeded. onPostExecute passes that flag back on the main thread
 * through the context.
 */
package com.zendaria.noman.vdl.task;

import android.content.Context;
import android.os.AsyncTask;

import com.zendaria.noman.vdl.mail.MailAuthenticator;
import com.zrdev.vidlocker.R;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Mails the PIN to the given address off the main thread, through the mail server named in
 * res/values/mail.xml, and tells the context (which must implement EmailSendCallback) whether it
 * was sent.
 */
public class EmailSenderTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * Receives true only when Transport.send returned without throwing.
     */
    public interface EmailSendCallback {
        void onEmailSent(boolean success);
    }

    private Context context;
    private String address;
    private String pin;

    public EmailSenderTask(Context context, String address, String pin) {
        this.context = context;
        this.address = address;
        this.pin = pin;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Every exception is turned into false, whether from a resource lookup, a bad address or
        // the send, so the caller always gets a result.
        try {
            String user = context.getString(R.string.mail_user);
            Properties props = new Properties();
            props.put("mail.smtp.host", context.getString(R.string.mail_host));
            // The port is an integer resource, converted to text to match the other property
            // values.
            props.put("mail.smtp.port", String.valueOf(context.getResources().getInteger(R.integer.mail_port)));
            props.put("mail.smtp.auth", "true");
            Session session = Session.getInstance(props, new MailAuthenticator(user, context.getString(R.string.mail_password)));

            MimeMessage message = new MimeMessage(session);
            message.setFrom(new InternetAddress(user));
            message.setRecipient(Message.RecipientType.TO, new InternetAddress(address));
            message.setSubject(context.getString(R.string.app_name));
            message.setText("Your " + context.getString(R.string.app_name) + " PIN is: " + pin);
            Transport.send(message);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Runs on the main thread, but not if the task was cancelled; the cast throws if the context
     * does not implement EmailSendCallback.
     */
    @Override
    protected void onPostExecute(Boolean success) {
        ((EmailSendCallback) context).onEmailSent(success);
    }
}

/*
 * Starts a GreenMail SMTP server with one sender account before each test and stops it after each
 * test, then sends through EMailUtil. One test checks delivery to receivers, copy and secret copy,
 * with a text body and a file attachment. Another checks that one malformed address stops all
 * sending, and the last inspects the properties of an SSL session without sending anything.
 */
package com.prilevik.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.File;
import java.nio.file.Files;
import java.security.Provider;
import java.security.Security;

import javax.mail.Session;
import javax.mail.internet.AddressException;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Sends through a GreenMail server on port 25, where initSession leaves the mail library's default.
 */
class EMailUtilTest {

    private GreenMail greenMail;

    @BeforeEach
    void startServer() {
        // Binding port 25 usually needs extra privileges on Unix-like systems, so the test depends
        // on the process being allowed to listen there.
        greenMail = new GreenMail(new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        greenMail.start();
        // Login and password match what sender() passes to initSession.
        greenMail.setUser("sender@localhost", "sender@localhost", "secret");
    }

    @AfterEach
    void stopServer() {
        greenMail.stop();
    }

    private static EMailUtil.UserInfo sender() {
        EMailUtil.SmtpSetting smtp = new EMailUtil.SmtpSetting();
        smtp.setHost("127.0.0.1");
        Session session = EMailUtil.initSession("sender@localhost", "secret", smtp);
        // The builder leaves the other UserInfo fields unset; only the account name and the
        // session are given here.
        return EMailUtil.UserInfo.builder().userName("sender@localhost").session(session).build();
    }

    @Test
    void sendsToReceiversCopyAndSecretCopyWithAttachment(@TempDir File dir) throws Exception {
        File file = new File(dir, "report.txt");
        Files.write(file.toPath(), "figures".getBytes());
        EMailUtil.sendEmail(sender(),
                EMailUtil.ReceiverUserInfo.builder().receivers(new String[]{"a@one.test", "b@two.test"})
                        .copy(new String[]{"c@three.test"}).secretCopy(new String[]{"d@four.test"}).build(),
                EMailUtil.EmailInfo.builder().emailTitle("Report").content("Hello there")
                        .attachFile(new File[]{file}).mimeType(CkContentType.TEXT).build());

        MimeMessage[] received = greenMail.getReceivedMessages();
        // Four messages, one per address, show that the copy and secret-copy recipients are
        // delivered to as well as both receivers.
        assertEquals(4, received.length);
        for (String address : new String[]{"a@one.test", "b@two.test", "c@three.test", "d@four.test"}) {
            GreenMailUser user = greenMail.getUserManager().getUserByEmail(address);
            // Each inbox holds exactly one message, so no address was sent to twice.
            assertEquals(1, greenMail.getManagers().getImapHostManager().getInbox(user).getMessageCount(), address);
        }
        assertEquals("Report", received[0].getSubject());
        // With an attachment the content is multipart: part 0 holds the body text and part 1 the
        // file under its own name.
        MimeMultipart parts = (MimeMultipart) received[0].getContent();
        assertTrue(GreenMailUtil.getBody(parts.getBodyPart(0)).contains("Hello there"));
        assertEquals("report.txt", parts.getBodyPart(1).getFileName());
    }

    @Test
    void malformedReceiverSendsNothing() {
        // The second receiver is not a valid address, and the exception comes before any sending,
        // so even the valid first receiver gets nothing.
        assertThrows(AddressException.class, () -> EMailUtil.sendEmail(sender(),
                EMailUtil.ReceiverUserInfo.builder().receivers(new String[]{"a@localhost", "not an address"}).build(),
                EMailUtil.EmailInfo.builder().content("x").mimeType(CkContentType.TEXT).build()));
        assertEquals(0, greenMail.getReceivedMessages().length);
    }

    @Test
    void sslSessionUsesSslPortForConnectionAndSocketFactory() {
        // The SunJSSE provider is captured before initSession so the last assertion can check that
        // the same provider object is still registered afterwards.
        Provider jsse = Security.getProvider("SunJSSE");
        EMailUtil.SmtpSetting smtp = new EMailUtil.SmtpSetting();
        smtp.setHost("127.0.0.1");
        smtp.setSsl(true);
        smtp.setSslPort(3465);
        Session session = EMailUtil.initSession("sender@localhost", "secret", smtp);
        // With ssl on, both the connection port and the socket factory port take sslPort, 3465
        // here, stored as strings.
        assertEquals("javax.net.ssl.SSLSocketFactory", session.getProperty("mail.smtp.socketFactory.class"));
        assertEquals("true", session.getProperty("mail.smtp.ssl.enable"));
        assertEquals("3465", session.getProperty("mail.smtp.port"));
        assertEquals("3465", session.getProperty("mail.smtp.socketFactory.port"));
        assertSame(jsse, Security.getProvider("SunJSSE"));
    }

}

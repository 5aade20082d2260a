/*
 * Builds a JavaMail session from SMTP settings and login credentials, then composes and sends one
 * multipart MIME message per call. A caller first gets a Session from initSession and wraps it
 * with the sender address in UserInfo. The caller puts the TO, CC and BCC lists in
 * ReceiverUserInfo and the subject, body and attachments in EmailInfo, each built through its
 * builder. All of these then go to sendEmail. That method fills the headers, adds the body part
 * and then the attachment parts, and sends in a loop that retries only the addresses a failed
 * attempt left valid but unsent. The holder objects keep the arrays they are given by reference.
 */
package com.prilevik.util;

import com.sun.net.ssl.internal.ssl.Provider;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.Security;
import java.util.Arrays;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Only static members and nested holder types live here; being abstract, the class cannot be
 * created with new unless it is subclassed.
 */
public abstract class EMailUtil {

    /**
     * Used only by sendEmail, and only when debug logging is enabled, to trace the sender and
     * every recipient address.
     */
    private static final Logger logger = LoggerFactory.getLogger(EMailUtil.class);

    /**
     * session初始化
     */
    public static Session initSession(String userName, String password, SmtpSetting smtpSetting) {

        // Each call builds fresh properties, so settings never leak between sessions; a null auth
        // or debug set through the setters makes the toString calls below throw
        // NullPointerException.
        Properties props = new Properties();
        // host has no default in SmtpSetting, and Properties rejects a null value with
        // NullPointerException, so setHost must be called before initSession.
        props.setProperty("mail.smtp.host", smtpSetting.getHost());
        props.setProperty("mail.smtp.auth", smtpSetting.getAuth().toString());
        props.setProperty("mail.debug", smtpSetting.getDebug().toString());

        // getSsl is unboxed here, so a null set through setSsl throws; with the default false no
        // port property is written and JavaMail picks its own default SMTP port.
        if(smtpSetting.getSsl()){
            //设置ssl连接
            Security.addProvider(new Provider());
            // SSL is switched on both directly and through a socket factory; fallback false makes
            // a failed SSL handshake an error instead of a retry over a plain socket.
            props.setProperty("mail.smtp.ssl.enable", "true");
            props.setProperty("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
            props.setProperty("mail.smtp.socketFactory.fallback", "false");
            // The same sslPort feeds both the SMTP port and the socket factory port, so they
            // cannot drift apart; the default is 994.
            props.setProperty("mail.smtp.port", smtpSetting.getSslPort().toString());
            props.setProperty("mail.smtp.socketFactory.port", smtpSetting.getSslPort().toString());

        }

        // getInstance, unlike getDefaultInstance, returns a new unshared session each time, so two
        // senders with different credentials do not clash.
        return Session.getInstance(props, new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                // Hands the captured credentials back whenever JavaMail asks during an
                // authenticated connect, which happens while mail.smtp.auth is true.
                return new PasswordAuthentication(userName, password);
            }
        });

    }


    /**
     * 发送邮件
     *
     * @param userInfo        smtp必要信息
     * @param receiverUserInfo 收件人+抄送人+密送人
     * @param emailInfo       要发送的邮件内容
     */
    public static void sendEmail(UserInfo userInfo, ReceiverUserInfo receiverUserInfo, EmailInfo emailInfo) throws MessagingException {
        // Transport.send later connects through this message's session, so the session's
        // properties and authenticator decide the server and login.
        Message message = new MimeMessage(userInfo.getSession());
        // 发件人
        if (!StringJudge.isNull(userInfo.getUserName())) {
            // Parsing happens in the constructor, so a malformed address throws AddressException,
            // a MessagingException, straight out of sendEmail; the recipient loops below behave
            // the same way.
            InternetAddress sentFrom = new InternetAddress(userInfo.getUserName());
            message.setFrom(sentFrom);
            if(logger.isDebugEnabled()) logger.debug("e-mail sender: " + sentFrom);
        }

        // 收件人抄送人密送人等
        String[] receivers = receiverUserInfo.getReceivers();
        String[] copy = receiverUserInfo.getCopy();
        String[] secretCopy = receiverUserInfo.getSecretCopy();

        // 收件人
        if (receivers != null) {
            // Every array element is parsed on its own and must hold one address that
            // InternetAddress accepts.
            InternetAddress[] sendTo = new InternetAddress[receivers.length];
            for (int i = 0; i < receivers.length; i++) {
                sendTo[i] = new InternetAddress(receivers[i]);
                if(logger.isDebugEnabled()) logger.debug("sending e-mail to: " + receivers[i]);
            }
            // setRecipients replaces, rather than adds to, any TO list already on the message.
            message.setRecipients(Message.RecipientType.TO, sendTo);
        }

        // 抄送
        if (copy != null) {
            InternetAddress[] copyTo = new InternetAddress[copy.length];
            for (int i = 0; i < copy.length; i++) {
                copyTo[i] = new InternetAddress(copy[i]);
                if(logger.isDebugEnabled()) logger.debug("copying e-mail to: " + copy[i]);
            }
            message.setRecipients(Message.RecipientType.CC, copyTo);
        }

        // 密送
        if (secretCopy != null) {
            InternetAddress[] secretCopyTo = new InternetAddress[secretCopy.length];
            for (int i = 0; i < secretCopy.length; i++) {
                secretCopyTo[i] = new InternetAddress(secretCopy[i]);
                if(logger.isDebugEnabled()) logger.debug("blind copying e-mail to: " + secretCopy[i]);
            }
            message.setRecipients(Message.RecipientType.BCC, secretCopyTo);
        }

        // 邮件标题
        message.setSubject(emailInfo.getEmailTitle() == null ? "hi~" : emailInfo.getEmailTitle());
        // 邮件发送时间
        message.setSentDate(new Date());

        //多组件函数
        MimeMultipart multipart = new MimeMultipart();

        //正文
        BodyPart content = new MimeBodyPart();
        // String content gets two trailing newlines, so "Hello" is sent as "Hello\n\n"; mimeType
        // must be set on the builder because both branches call it, and the charset passed is
        // always UTF-8.
        if (StringJudge.notNull(emailInfo.getContent()) && emailInfo.getContent() instanceof String) {
            content.setContent(emailInfo.getContent().toString().concat("\n\n"), emailInfo.getMimeType().getTypeValue(emailInfo.getCharset()));
        } else {
            // Non-String content, null included, is handed to setContent unchanged with the same
            // content type.
            content.setContent(emailInfo.getContent(), emailInfo.getMimeType().getTypeValue(emailInfo.getCharset()));
        }
        // The body is added first, so it is always the first part and attachments follow.
        multipart.addBodyPart(content);

        // Each file becomes its own part named after the file; FileDataSource reads the file only
        // when the message is written, so a missing file surfaces during sending, not here.
        File[] attachFile = emailInfo.getAttachFile();
        if (attachFile != null) {
            Arrays.stream(attachFile).forEach(e -> {
                BodyPart fileInfo = new MimeBodyPart();
                // The lambda cannot throw the checked MessagingException, so a failure is printed
                // and that one file is left out while the others and the send go ahead.
                try {
                    fileInfo.setFileName(e.getName());
                    fileInfo.setDataHandler(new DataHandler(new FileDataSource(e)));
                    multipart.addBodyPart(fileInfo);
                } catch (MessagingException messagingException) {
                    messagingException.printStackTrace();
                }
            });
        }

        // Parts appear in the order they were added: body first, then attachments in array order.
        message.setContent(multipart);

        // getAllRecipients merges TO, CC and BCC; when all three arrays were null it returns null,
        // and the length read at the start of the loop then throws NullPointerException.
        Address[] remainingAddresses  = message.getAllRecipients();
        int nAddresses;
        boolean bFailedToSome = false;
        // One aggregate exception collects every failed attempt, because setNextException appends
        // each to the end of its chain.
        SendFailedException sendex = new SendFailedException("Unable to send message to some recipients");
        // The loop sends, and after a partial failure retries only the valid unsent addresses; it
        // stops once none remain or the count did not shrink. Example: five addresses, the first
        // attempt fails leaving three valid unsent, and the retry sends to those three; success or
        // a failure that again leaves three gives length 3 equal to nAddresses, so the loop ends
        // instead of spinning.
        do  {
            nAddresses = remainingAddresses.length;
            try  {
                // Only SendFailedException is caught; any other MessagingException, such as a
                // failed login, leaves sendEmail at once.
                Transport.send(message, remainingAddresses);
            } catch ( SendFailedException ex )  {
                bFailedToSome = true;
                sendex.setNextException(ex);
                remainingAddresses = ex.getValidUnsentAddresses();
            }
        } while (  remainingAddresses  != null  &&
                remainingAddresses.length > 0  &&
                remainingAddresses.length != nAddresses  );
        // Thrown whenever any attempt failed, even if a later retry reached every remaining
        // address, so callers must read the chained exceptions to learn who was missed.
        if ( bFailedToSome )
            throw sendex;

    }



    /**
     * Pairs the sender address used for From with the Session from initSession that carries server
     * settings and credentials; both are fixed once built.
     */
    public static class UserInfo {

        private final String userName;
        private final Session session;

        UserInfo(String userName, Session session) {
            this.userName = userName;
            this.session = session;
        }

        public static UserInfoBuilder builder() {
            return new UserInfoBuilder();
        }

        public String getUserName() {
            return this.userName;
        }

        public Session getSession() {
            return this.session;
        }

        /**
         * Equality compares both fields with null treated as equal to null; calling
         * other.canEqual(this) lets a subclass refuse equality so the relation stays symmetric.
         */
        public boolean equals(final Object o) {
            if (o == this) return true;
            if (!(o instanceof UserInfo)) return false;
            final UserInfo other = (UserInfo) o;
            if (!other.canEqual(this)) return false;
            final Object this$userName = this.getUserName();
            final Object other$userName = other.getUserName();
            if (this$userName == null ? other$userName != null : !this$userName.equals(other$userName)) return false;
            final Object this$session = this.getSession();
            final Object other$session = other.getSession();
            if (this$session == null ? other$session != null : !this$session.equals(other$session)) return false;
            return true;
        }

        protected boolean canEqual(final Object other) {
            return other instanceof UserInfo;
        }

        public int hashCode() {
            // Standard 59-multiplier fold with 43 for a null field: with both fields null the
            // result is (1*59+43)*59+43 = 6061.
            final int PRIME = 59;
            int result = 1;
            final Object $userName = this.getUserName();
            result = result * PRIME + ($userName == null ? 43 : $userName.hashCode());
            final Object $session = this.getSession();
            result = result * PRIME + ($session == null ? 43 : $session.hashCode());
            return result;
        }

        public String toString() {
            return "EMailUtil.UserInfo(userName=" + this.getUserName() + ", session=" + this.getSession() + ")";
        }

        /**
         * Unset fields stay null, and build checks nothing, so a missing session fails only later
         * when sendEmail creates the message.
         */
        public static class UserInfoBuilder {
            private String userName;
            private Session session;

            UserInfoBuilder() {
            }

            public UserInfoBuilder userName(String userName) {
                this.userName = userName;
                return this;
            }

            public UserInfoBuilder session(Session session) {
                this.session = session;
                return this;
            }

            public UserInfo build() {
                return new UserInfo(this.userName, this.session);
            }

            public String toString() {
                return "EMailUtil.UserInfo.UserInfoBuilder(userName=" + this.userName + ", session=" + this.session + ")";
            }
        }
    }

    /**
     * Holds the raw address strings for TO, CC and BCC; the arrays are kept by reference, so
     * editing the caller's array after build changes what sendEmail parses.
     */
    public static class ReceiverUserInfo {
        final String[] receivers;
        final String[] copy;
        final String[] secretCopy;

        ReceiverUserInfo(String[] receivers, String[] copy, String[] secretCopy) {
            this.receivers = receivers;
            this.copy = copy;
            this.secretCopy = secretCopy;
        }

        public static ReceiverUserInfoBuilder builder() {
            return new ReceiverUserInfoBuilder();
        }

        public String[] getReceivers() {
            return this.receivers;
        }

        public String[] getCopy() {
            return this.copy;
        }

        public String[] getSecretCopy() {
            return this.secretCopy;
        }

        /**
         * Arrays.deepEquals compares the arrays element by element rather than by reference, and
         * two null arrays count as equal.
         */
        public boolean equals(final Object o) {
            if (o == this) return true;
            if (!(o instanceof ReceiverUserInfo)) return false;
            final ReceiverUserInfo other = (ReceiverUserInfo) o;
            if (!other.canEqual(this)) return false;
            if (!Arrays.deepEquals(this.getReceivers(), other.getReceivers())) return false;
            if (!Arrays.deepEquals(this.getCopy(), other.getCopy())) return false;
            if (!Arrays.deepEquals(this.getSecretCopy(), other.getSecretCopy())) return false;
            return true;
        }

        protected boolean canEqual(final Object other) {
            return other instanceof ReceiverUserInfo;
        }

        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            // Arrays.deepHashCode gives 0 for a null array, so absent lists still feed the hash.
            result = result * PRIME + Arrays.deepHashCode(this.getReceivers());
            result = result * PRIME + Arrays.deepHashCode(this.getCopy());
            result = result * PRIME + Arrays.deepHashCode(this.getSecretCopy());
            return result;
        }

        public String toString() {
            return "EMailUtil.ReceiverUserInfo(receivers=" + Arrays.deepToString(this.getReceivers()) + ", copy=" + Arrays.deepToString(this.getCopy()) + ", secretCopy=" + Arrays.deepToString(this.getSecretCopy()) + ")";
        }

        /**
         * Setting a list again replaces the earlier array, and any list left unset reaches
         * sendEmail as null and is skipped there.
         */
        public static class ReceiverUserInfoBuilder {
            private String[] receivers;
            private String[] copy;
            private String[] secretCopy;

            ReceiverUserInfoBuilder() {
            }

            public ReceiverUserInfoBuilder receivers(String[] receivers) {
                this.receivers = receivers;
                return this;
            }

            public ReceiverUserInfoBuilder copy(String[] copy) {
                this.copy = copy;
                return this;
            }

            public ReceiverUserInfoBuilder secretCopy(String[] secretCopy) {
                this.secretCopy = secretCopy;
                return this;
            }

            public ReceiverUserInfo build() {
                return new ReceiverUserInfo(this.receivers, this.copy, this.secretCopy);
            }

            public String toString() {
                return "EMailUtil.ReceiverUserInfo.ReceiverUserInfoBuilder(receivers=" + Arrays.deepToString(this.receivers) + ", copy=" + Arrays.deepToString(this.copy) + ", secretCopy=" + Arrays.deepToString(this.secretCopy) + ")";
            }
        }
    }

    /**
     * 邮件内容信息
     */
    public static class EmailInfo {
        /**
         * Subject, body, attachments and content type for one message; the charset is always UTF-8
         * because the builder has no way to set it.
         */
        private final String emailTitle;
        /**
         * Typed as Object so the body can be a String, which gets the trailing newlines, or any
         * other object passed unchanged to setContent.
         */
        private final Object content;
        private final File[] attachFile;
        private final CkContentType mimeType;
        /**
         * Passed to the content type's getTypeValue in sendEmail, so every body part is typed with
         * UTF-8.
         */
        private final Charset charset = StandardCharsets.UTF_8;

        EmailInfo(String emailTitle, Object content, File[] attachFile, CkContentType mimeType) {
            this.emailTitle = emailTitle;
            this.content = content;
            this.attachFile = attachFile;
            this.mimeType = mimeType;
        }

        public static EmailInfoBuilder builder() {
            return new EmailInfoBuilder();
        }

        public String getEmailTitle() {
            return this.emailTitle;
        }

        public Object getContent() {
            return this.content;
        }

        public File[] getAttachFile() {
            return this.attachFile;
        }

        public CkContentType getMimeType() {
            return this.mimeType;
        }

        public Charset getCharset() {
            return this.charset;
        }

        public boolean equals(final Object o) {
            if (o == this) return true;
            if (!(o instanceof EmailInfo)) return false;
            final EmailInfo other = (EmailInfo) o;
            if (!other.canEqual(this)) return false;
            final Object this$emailTitle = this.getEmailTitle();
            final Object other$emailTitle = other.getEmailTitle();
            if (this$emailTitle == null ? other$emailTitle != null : !this$emailTitle.equals(other$emailTitle))
                return false;
            final Object this$content = this.getContent();
            final Object other$content = other.getContent();
            if (this$content == null ? other$content != null : !this$content.equals(other$content)) return false;
            // Attachment arrays are compared element by element through File.equals, which
            // compares paths, not file contents.
            if (!Arrays.deepEquals(this.getAttachFile(), other.getAttachFile())) return false;
            final Object this$mimeType = this.getMimeType();
            final Object other$mimeType = other.getMimeType();
            if (this$mimeType == null ? other$mimeType != null : !this$mimeType.equals(other$mimeType)) return false;
            final Object this$charset = this.getCharset();
            final Object other$charset = other.getCharset();
            if (this$charset == null ? other$charset != null : !this$charset.equals(other$charset)) return false;
            return true;
        }

        protected boolean canEqual(final Object other) {
            return other instanceof EmailInfo;
        }

        /**
         * Folds the fixed charset too, so it adds the same amount to every instance's hash.
         */
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            final Object $emailTitle = this.getEmailTitle();
            result = result * PRIME + ($emailTitle == null ? 43 : $emailTitle.hashCode());
            final Object $content = this.getContent();
            result = result * PRIME + ($content == null ? 43 : $content.hashCode());
            result = result * PRIME + Arrays.deepHashCode(this.getAttachFile());
            final Object $mimeType = this.getMimeType();
            result = result * PRIME + ($mimeType == null ? 43 : $mimeType.hashCode());
            final Object $charset = this.getCharset();
            result = result * PRIME + ($charset == null ? 43 : $charset.hashCode());
            return result;
        }

        public String toString() {
            return "EMailUtil.EmailInfo(emailTitle=" + this.getEmailTitle() + ", content=" + this.getContent() + ", attachFile=" + Arrays.deepToString(this.getAttachFile()) + ", mimeType=" + this.getMimeType() + ", charset=" + this.getCharset() + ")";
        }

        /**
         * build copies the four collected values as they are; null title, content and attachments
         * are all allowed, and sendEmail handles each.
         */
        public static class EmailInfoBuilder {
            private String emailTitle;
            private Object content;
            private File[] attachFile;
            private CkContentType mimeType;

            EmailInfoBuilder() {
            }

            public EmailInfoBuilder emailTitle(String emailTitle) {
                this.emailTitle = emailTitle;
                return this;
            }

            public EmailInfoBuilder content(Object content) {
                this.content = content;
                return this;
            }

            public EmailInfoBuilder attachFile(File[] attachFile) {
                this.attachFile = attachFile;
                return this;
            }

            public EmailInfoBuilder mimeType(CkContentType mimeType) {
                this.mimeType = mimeType;
                return this;
            }

            public EmailInfo build() {
                return new EmailInfo(this.emailTitle, this.content, this.attachFile, this.mimeType);
            }

            public String toString() {
                return "EMailUtil.EmailInfo.EmailInfoBuilder(emailTitle=" + this.emailTitle + ", content=" + this.content + ", attachFile=" + Arrays.deepToString(this.attachFile) + ", mimeType=" + this.mimeType + ")";
            }
        }
    }

    /**
     * Mutable settings bean read only by initSession; defaults are auth on, SSL off, debug off and
     * SSL port 994, and host has no default. The fields are boxed, so the setters accept null,
     * which initSession then fails on.
     */
    public static class SmtpSetting {
        private String host;
        private Boolean auth = true;
        private Boolean ssl = false;
        private Boolean debug = false;
        /**
         * Read only when ssl is true; otherwise no port property is set.
         */
        private Integer sslPort = 994;

        public String getHost() {
            return this.host;
        }

        public Boolean getAuth() {
            return this.auth;
        }

        public Boolean getSsl() {
            return this.ssl;
        }

        public Boolean getDebug() {
            return this.debug;
        }

        public Integer getSslPort() {
            return this.sslPort;
        }

        public void setHost(String host) {
            this.host = host;
        }

        public void setAuth(Boolean auth) {
            this.auth = auth;
        }

        public void setSsl(Boolean ssl) {
            this.ssl = ssl;
        }

        public void setDebug(Boolean debug) {
            this.debug = debug;
        }

        public void setSslPort(Integer sslPort) {
            this.sslPort = sslPort;
        }

        /**
         * Compares all five settings, host included, with null matching null.
         */
        public boolean equals(final Object o) {
            if (o == this) return true;
            if (!(o instanceof SmtpSetting)) return false;
            final SmtpSetting other = (SmtpSetting) o;
            if (!other.canEqual(this)) return false;
            final Object this$auth = this.getAuth();
            final Object other$auth = other.getAuth();
            if (this$auth == null ? other$auth != null : !this$auth.equals(other$auth)) return false;
            final Object this$ssl = this.getSsl();
            final Object other$ssl = other.getSsl();
            if (this$ssl == null ? other$ssl != null : !this$ssl.equals(other$ssl)) return false;
            final Object this$debug = this.getDebug();
            final Object other$debug = other.getDebug();
            if (this$debug == null ? other$debug != null : !this$debug.equals(other$debug)) return false;
            final Object this$sslPort = this.getSslPort();
            final Object other$sslPort = other.getSslPort();
            if (this$sslPort == null ? other$sslPort != null : !this$sslPort.equals(other$sslPort)) return false;
            final Object this$host = this.getHost();
            final Object other$host = other.getHost();
            if (this$host == null ? other$host != null : !this$host.equals(other$host)) return false;
            return true;
        }

        protected boolean canEqual(final Object other) {
            return other instanceof SmtpSetting;
        }

        /**
         * Same 59 and 43 fold as the other holders; changing a field through a setter changes the
         * hash, so an instance used as a map key must not be altered.
         */
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            final Object $auth = this.getAuth();
            result = result * PRIME + ($auth == null ? 43 : $auth.hashCode());
            final Object $ssl = this.getSsl();
            result = result * PRIME + ($ssl == null ? 43 : $ssl.hashCode());
            final Object $debug = this.getDebug();
            result = result * PRIME + ($debug == null ? 43 : $debug.hashCode());
            final Object $sslPort = this.getSslPort();
            result = result * PRIME + ($sslPort == null ? 43 : $sslPort.hashCode());
            final Object $host = this.getHost();
            result = result * PRIME + ($host == null ? 43 : $host.hashCode());
            return result;
        }

        /**
         * Includes every setting and no credentials, because credentials live in the session
         * authenticator, not here.
         */
        public String toString() {
            return "EMailUtil.SmtpSetting(host=" + this.getHost() + ", auth=" + this.getAuth() + ", ssl=" + this.getSsl() + ", debug=" + this.getDebug() + ", sslPort=" + this.getSslPort() + ")";
        }
    }

}

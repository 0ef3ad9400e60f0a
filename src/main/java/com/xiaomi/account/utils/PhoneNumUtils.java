/*
 * Masks phone numbers, user ids and email addresses for display. maskPhoneNumber counts ASCII
 * letters and digits, picks a mask length and start position from that count, and masks that run
 * while leaving separators in place. The before-login and after-login helpers mask by plain string
 * length through maskNumber. For an international number they first split it into a country code
 * and a national number with libphonenumber. maskEmail shortens and masks the local part, and it
 * also masks the domain body when the domain is not on the common list.
 */
package com.xiaomi.account.utils;

import android.text.TextUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.xiaomi.accountsdk.utils.AccountLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhoneNumUtils {
    private static final String INTERNATIONAL_PHONE_PREFIX = "+";
    private static final String CHINA_COUNTRY_CODE = "+86";

    /**
     * Modes for maskPhoneNumber(String, int). Any other value throws IllegalArgumentException.
     */
    public static final int MASK_PHONE_NUMBER_MODE_HEAD = 0;
    public static final int MASK_PHONE_NUMBER_MODE_TAIL = 1;
    public static final int MASK_PHONE_NUMBER_MODE_MIDDLE = 2;

    private PhoneNumUtils() {
    }

    /**
     * 使用默认的居中打码来打码任意格式的手机号码,中间会以*打码.
     *
     * @param phoneNumber 未打码的手机号码
     * @return 返回已经打码的手机号码
     */
    public static String maskPhoneNumber(@NotNull String phoneNumber) {
        return maskPhoneNumber(phoneNumber, MASK_PHONE_NUMBER_MODE_MIDDLE);
    }

    /**
     * 打码任意格式的手机号码,若手机号码过短或非法手机号码串，则不作处理.
     * 任意合法格式的手机号码至少要有7位数字字符.
     * 少于11位时打码3位，否则打码4位.
     *
     * @param phoneNumber 未打码的电话号码
     * @param cutMode     打码模式
     *                    <p>MASK_PHONE_NUMBER_MODE_HEAD 从开头打码</p>
     *                    <p>MASK_PHONE_NUMBER_MODE_TAIL 从末尾打码</p>
     *                    <p>MASK_PHONE_NUMBER_MODE_MIDDLE 中间的打码</p>
     * @return 返回已经打码的电话号码
     */
    public static String maskPhoneNumber(@Nullable String phoneNumber, int cutMode) {
        // A null input gives an empty string, not null.
        if (phoneNumber == null) {
            return "";
        }
        int validateDigitalCharactersCount = getDigitOrAlphabetCount(phoneNumber);
        if (validateDigitalCharactersCount < 7) {
            return phoneNumber;
        }
        // Example for middle mode: 138-1234-5678 has 11 counted characters, so the mask length is
        // 4 and the start is (11-4)/2 = 3, giving 138-****-5678.
        int maskLength = validateDigitalCharactersCount < 11 ? 3 : 4;
        int maskStartIndex;
        switch (cutMode) {
            case MASK_PHONE_NUMBER_MODE_HEAD:
                maskStartIndex = 0;
                break;
            case MASK_PHONE_NUMBER_MODE_TAIL:
                // In tail mode the last maskLength counted characters are masked. For example, 10
                // digits give a start of 10-3 = 7.
                maskStartIndex = validateDigitalCharactersCount - maskLength;
                break;
            case MASK_PHONE_NUMBER_MODE_MIDDLE:
                maskStartIndex = (validateDigitalCharactersCount - maskLength) / 2;
                break;
            default:
                throw new IllegalArgumentException("Invalid cut mode");
        }
        return buildMaskedPhone(phoneNumber, maskLength, maskStartIndex);
    }

    /**
     * Only ASCII letters and digits are counted. '+', spaces, dashes and other characters are
     * skipped.
     */
    private static int getDigitOrAlphabetCount(@NotNull String phoneNumber) {
        int digitalCount = 0;
        int len = phoneNumber.length();
        for (int i = 0; i < len; i++) {
            char c = phoneNumber.charAt(i);
            if (isDigitOrAlphabet(c)) {
                digitalCount++;
            }
        }
        return digitalCount;
    }

    /**
     * @param phoneNumber    未打码的电话号码
     * @param maskLength     需要打码的位数
     * @param maskStartIndex 打码的起始位数
     * @return 返回已经打码的电话号码
     */
    private static String buildMaskedPhone(@NotNull String phoneNumber, int maskLength, int maskStartIndex) {
        // The counter advances only on letters and digits, so maskStartIndex refers to counted
        // characters. Characters that are not counted are copied through and do not use up the
        // mask length.
        int validateDigitalCharactersCount = 0;
        StringBuilder maskedPhone = new StringBuilder();
        int len = phoneNumber.length();
        int requiredMaskedLength = maskLength;
        for (int i = 0; i < len; i++) {
            char c = phoneNumber.charAt(i);
            if (!isDigitOrAlphabet(c)) {
                maskedPhone.append(phoneNumber.charAt(i));
                continue;
            }
            if (validateDigitalCharactersCount < maskStartIndex || requiredMaskedLength <= 0) {
                maskedPhone.append(phoneNumber.charAt(i));
            } else {
                maskedPhone.append('*');
                requiredMaskedLength--;
            }
            validateDigitalCharactersCount++;
        }
        return maskedPhone.toString();
    }

    /**
     * 不带区号则添加前缀+86
     *
     * @param maskPhone 原始的手机号或包含区号
     * @return 返回结果会打上马赛克
     */
    @SuppressWarnings("deprecation")
    public static String addMaskToPhoneWithCountyCodeBeforeLogin(String maskPhone) {
        // A null or empty input is returned as it is.
        if (TextUtils.isEmpty(maskPhone)) {
            return maskPhone;
        }
        try {
            // With a leading '+', the output is '+', the country code and the masked national
            // number with no space between them. For example, +8613812345678 gives +86138******78.
            if (maskPhone.startsWith(INTERNATIONAL_PHONE_PREFIX)) {
                String nationNumber = getNationNumberByPhone(maskPhone);
                return INTERNATIONAL_PHONE_PREFIX + getCountryCodeByPhone(maskPhone) + maskPlainPhoneBeforeLogin(nationNumber);
            }
            // Without a '+', the whole string is treated as a national number and prefixed with
            // '+86 '.
            return CHINA_COUNTRY_CODE + " " + maskPlainPhoneBeforeLogin(maskPhone);
        } catch (NumberParseException e) {
            // If parsing fails, the input is returned unmasked.
            AccountLog.e("Mask phonenumber Failed get phone national number, phone:[{}].", maskPhone, e);
        }
        return maskPhone;
    }

    /**
     * 带区号则不添加前缀+86.
     *
     * @param maskPhone 原始的手机号或包含区号
     */
    @SuppressWarnings("deprecation")
    public static String addMaskToPhoneWithCountyCodeAfterLogin(String maskPhone) {
        if (TextUtils.isEmpty(maskPhone)) {
            return maskPhone;
        }
        try {
            if (maskPhone.startsWith(INTERNATIONAL_PHONE_PREFIX)) {
                String nationNumber = getNationNumberByPhone(maskPhone);
                // This adds a space after the country code and uses the after-login rule. For
                // example, +8613812345678 gives +86 138****5678.
                return INTERNATIONAL_PHONE_PREFIX + getCountryCodeByPhone(maskPhone) + " " + maskPlainPhoneAfterLogin(nationNumber);
            }
            return CHINA_COUNTRY_CODE + " " + maskPlainPhoneAfterLogin(maskPhone);
        } catch (NumberParseException e) {
            AccountLog.e("Mask phonenumber Failed get phone national number, phone:[{}].", maskPhone, e);
        }
        return maskPhone;
    }

    @SuppressWarnings("deprecation")
    private static String getNationNumberByPhone(String phone) throws NumberParseException {
        // An empty default region means that only numbers written with a leading '+' can be
        // parsed. The national number comes back as a long and is turned into its decimal text.
        return String.valueOf(PhoneNumberUtil.getInstance().parse(phone, "").getNationalNumber());
    }

    @SuppressWarnings("deprecation")
    private static String getCountryCodeByPhone(String phone) throws NumberParseException {
        return String.valueOf(PhoneNumberUtil.getInstance().parse(phone, "").getCountryCode());
    }

    /**
     * 过滤手机号码(登录前)，脱敏后长度不变.
     * 9位及以上电话号码: 保留前3位、后2位
     * 7、8位电话号码: 保留前2位、后2位
     *
     * @return 已经脱敏的电话号码
     */
    public static String maskPlainPhoneBeforeLogin(CharSequence originPhone) {
        if (TextUtils.isEmpty(originPhone)) {
            // String.valueOf turns a null input into the text "null".
            return String.valueOf(originPhone);
        }
        int phoneLength = originPhone.length();
        // The length counts every character, separators included, and lengths below 7 come back
        // unchanged. For example, 9 characters keep 3 at the front and 2 at the end, so 4 are
        // masked.
        if (phoneLength >= 9) {
            return maskNumber(originPhone, '*', 3, 2);
        } else if (phoneLength <= 8 && phoneLength >= 7) {
            return maskNumber(originPhone, '*', 2, 2);
        }
        return String.valueOf(originPhone);
    }

    /**
     * 对于登录后返回的电话号码通过此方法进行脱敏,11位及以上电话号码：保留前3位、后4位
     * 9、10位电话号码: 保留前3位、后3位
     * 7、8位电话号码: 保留前2位、后2位
     *
     * @return 已经脱敏的电话号码
     */
    public static String maskPlainPhoneAfterLogin(CharSequence originPhone) {
        if (TextUtils.isEmpty(originPhone)) {
            return String.valueOf(originPhone);
        }
        int phoneLength = originPhone.length();
        // For example, 10 characters keep 3 at each end and mask 4, while 7 characters keep 2 at
        // each end and mask 3.
        if (phoneLength >= 11) {
            return maskNumber(originPhone, '*', 3, 4);
        } else if (phoneLength <= 10 && phoneLength >= 9) {
            return maskNumber(originPhone, '*', 3, 3);
        } else if (phoneLength <= 8 && phoneLength >= 7) {
            return maskNumber(originPhone, '*', 2, 2);
        }
        return String.valueOf(originPhone);
    }

    /**
     * 对于登录后返回的userId通过此方法进行脱敏.
     *
     * @return 已经脱敏的userId
     */
    public static String maskUserIdAfterLogin(CharSequence userId) {
        // For example, 12345678 keeps 12 and 678, giving 12***678. Ids of 5 characters or fewer
        // come back unchanged.
        return maskNumber(userId, '*', 2, 3);
    }

    public static String maskNumber(CharSequence origin, char mask, int preserve, int suffix) {
        int len = origin.length();
        StringBuilder target = new StringBuilder(len);
        for (int i = 0; i < len; i++) {
            // Index i is kept when it falls in the first preserve characters or the last suffix
            // characters. Everything between them becomes the mask character, so the length does
            // not change.
            if (i < preserve || i > len - 1 - suffix) {
                target.append(origin.charAt(i));
            } else {
                target.append(mask);
            }
        }
        return target.toString();
    }

    /**
     * 邮箱账号脱敏：@前保留前3位和最后1位，中间最多打3个*；
     * 常用邮箱的后缀保持原样，否则后缀域名除首尾字符外都打码.
     *
     * @return 已经脱敏的邮箱
     */
    public static String maskEmailAferLogin(String email) {
        return maskEmail(email, '*', 3, 1);
    }

    /**
     * 判断是否为常用邮箱后缀.
     */
    public static boolean isCommonEmail(String suffixEmail) {
        // The match is exact and case-sensitive, so a domain with capital letters or an extra
        // subdomain is not treated as common.
        String[] commonMailBox = {"gmail.com"
                , "aol.com"
                , "outlook.com"
                , "yahoo.com.cn"
                , "yahoo.com"
                , "hotmail.com"
                , "163.com"
                , "126.com"
                , "qq.com"
                , "sina.com"
                , "sina.cn"
                , "sohu.com"};
        for (int i = 0; i < commonMailBox.length; i++) {
            if (suffixEmail.equals(commonMailBox[i])) {
                return true;
            }
        }
        return false;
    }

    public static String maskEmail(String email, char mask, int preserve, int suffix) {
        // The local part and every domain label must be word characters only (letters, digits,
        // underscore), and the domain needs at least one dot. Anything else, such as a dot or plus
        // in the local part, returns the email unmasked.
        String emailReg = "^(\\w+)@(\\w+(\\.\\w+)+)$";
        Pattern emailPattern = Pattern.compile(emailReg);
        Matcher matcher = emailPattern.matcher(email);
        String preEmail;
        String suffixEmail;
        if (matcher.find()) {
            preEmail = matcher.group(1);
            suffixEmail = matcher.group(2);
            int len = preEmail.length();
            int maskLengthTemp = 0;
            int maxMaskLength = 3;
            StringBuilder target = new StringBuilder(email.length());
            for (int i = 0; i < len; i++) {
                // The first preserve and last suffix characters of the local part are kept. At
                // most 3 middle characters become mask characters and the rest are dropped. For
                // example, abcdefgh with 3 and 1 gives abc***h.
                if (i < preserve || i >= len - suffix) {
                    target.append(preEmail.charAt(i));
                } else if (maskLengthTemp < maxMaskLength) {
                    maskLengthTemp++;
                    target.append(mask);
                }
            }
            //拼邮箱后缀，如果是常用邮箱，不需要在做脱敏处理
            target.append("@");
            if (!isCommonEmail(suffixEmail)) {
                // The part before the last dot keeps only its first and last characters. For
                // example, example.org becomes e*****e.org.
                String lastStylePoint = suffixEmail.substring(suffixEmail.lastIndexOf("."));
                String middleStyle = suffixEmail.substring(0, suffixEmail.lastIndexOf('.'));
                for (int i = 0; i < middleStyle.length(); i++) {
                    if (i > 0 && i < middleStyle.length() - 1) {
                        target.append(mask);
                    } else {
                        target.append(middleStyle.charAt(i));
                    }
                }
                target.append(lastStylePoint);
            } else {
                target.append(suffixEmail);
            }
            return target.toString();
        } else {
            return email;
        }
    }

    private static boolean isDigitOrAlphabet(char c) {
        // Only ASCII is tested, so non-ASCII letters or digits are treated like separators.
        return (c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
    }
}

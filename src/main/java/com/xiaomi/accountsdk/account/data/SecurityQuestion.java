package com.xiaomi.accountsdk.account.data;

/**
 * One security question with the user's answer.
 */
public class SecurityQuestion {
    public final String question;
    public final String answer;

    public SecurityQuestion(String question, String answer) {
        this.question = question;
        this.answer = answer;
    }
}

package model;

/** One help question: its answer, the action button's text and the promotion data the button runs. */
public class SupportItem {
    private String question;
    private String answer;
    private String buttonText;
    private String promoData;

    public String getQuestion() { return question; }

    public void setQuestion(String question) { this.question = question; }

    public String getAnswer() { return answer; }

    public void setAnswer(String answer) { this.answer = answer; }

    public String getButtonText() { return buttonText; }

    public void setButtonText(String buttonText) { this.buttonText = buttonText; }

    public String getPromoData() { return promoData; }

    public void setPromoData(String promoData) { this.promoData = promoData; }
}

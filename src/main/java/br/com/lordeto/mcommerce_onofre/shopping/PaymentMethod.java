/*
 * Holds a payment choice as an id and description pair, plus two inner holder classes for extra
 * details of a check payment and of a cash payment. Every field is a String with a plain getter
 * and setter, so nothing is parsed, checked or defaulted here, and each field stays null until it
 * is set. Both inner classes are non-static, so an instance can only be made through an existing
 * PaymentMethod, as in method.new PaymentMethodCheck().
 */
package br.com.lordeto.mcommerce_onofre.shopping;

public class PaymentMethod {
    
    private String paymentMethodId;
    private String paymentMethodDescription;
    
    public String getPaymentMethodId() {
        return paymentMethodId;
    }

    public void setPaymentMethodId(String paymentMethodId) {
        this.paymentMethodId = paymentMethodId;
    }

    public String getPaymentMethodDescription() {
        return paymentMethodDescription;
    }

    public void setPaymentMethodDescription(String paymentMethodDescription) {
        this.paymentMethodDescription = paymentMethodDescription;
    }
    
    /**
     * Check details are kept as raw Strings, paymentMethodCheck30days included, so any conversion
     * to a flag, date or number falls to the caller.
     */
    public class PaymentMethodCheck {
        private String paymentMethodCheck30days;
        private String paymentMethodCheckBankAgencia;
        private String paymentMethodCheckBankNumber;
        private String paymentMethodCheckNumber;

        public String getPaymentMethodCheck30days() {
            return paymentMethodCheck30days;
        }

        public void setPaymentMethodCheck30days(String paymentMethodCheck30days) {
            this.paymentMethodCheck30days = paymentMethodCheck30days;
        }

        public String getPaymentMethodCheckBankNumber() {
            return paymentMethodCheckBankNumber;
        }

        public void setPaymentMethodCheckBankNumber(String paymentMethodCheckBankNumber) {
            this.paymentMethodCheckBankNumber = paymentMethodCheckBankNumber;
        }

        public String getPaymentMethodCheckBankAgencia() {
            return paymentMethodCheckBankAgencia;
        }

        public void setPaymentMethodCheckBankAgencia(String paymentMethodCheckBankAgencia) {
            this.paymentMethodCheckBankAgencia = paymentMethodCheckBankAgencia;
        }

        public String getPaymentMethodCheckNumber() {
            return paymentMethodCheckNumber;
        }

        public void setPaymentMethodCheckNumber(String paymentMethodCheckNumber) {
            this.paymentMethodCheckNumber = paymentMethodCheckNumber;
        }
        
    }
    
    /**
     * The cash value is a String, not a number, so callers must parse it before doing arithmetic
     * with it.
     */
    public class PaymentMethodMoney {
        private String paymentMethodMoneyVal;

        public String getPaymentMethodMoneyVal() {
            return paymentMethodMoneyVal;
        }

        public void setPaymentMethodMoneyVal(String paymentMethodMoneyVal) {
            this.paymentMethodMoneyVal = paymentMethodMoneyVal;
        }
        
        
    }
    
}

/*
 * Evaluates an arithmetic formula typed into a form field each time that field changes, and writes
 * the number into a second field, or a fixed message when the formula did not reduce fully.
 * evaluate scans the formula bytes once with an operand stack and an operator stack. For each
 * operator, resolvePrecedence decides whether to push it, reduce through getResult, or close a
 * bracket or function through applyRadianFunction or applyDegreeFunction. A second form chooses
 * degrees or radians, and its start command copies that choice into radianMode before returning to
 * the main form.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

public final class Calculator implements CommandListener, ItemStateListener
{
    /**
     * Package-visible because FileMenu builds a Calculator and hands this form to ResultScreen.
     */
    Form mainForm;
    private Form settingsForm;
    private ChoiceGroup angleChoice;
    /**
     * Both stacks are rebuilt at the start of every evaluate call, and itemStateChanged inspects
     * them afterwards. opStack holds operator bytes as doubles, plus codes 1 to 4 for sin, cos,
     * tan and sqrt.
     */
    private DoubleStack valueStack;
    private DoubleStack opStack;
    private Command exitCommand = new Command("Thoa\u0301t", Command.EXIT, 1);
    private Command settingsCommand = new Command("Ca\u0300i \u0111\u0103\u0323t", Command.SCREEN, 2);
    private Command startCommand = new Command("B\u0103\u0301t \u0111\u00e2\u0300u", Command.OK, 1);
    private Command convertCommand = new Command("Chuy\u00ea\u0309n \u0111\u00f4\u0309i h\u00ea\u0323 th\u00f4\u0301ng s\u00f4\u0301", Command.BACK, 1);
    private TextField formulaField;
    private TextField resultField;
    /**
     * True means trig functions take radians. It is read on every evaluation, so a change made on
     * the settings form applies from the next edit.
     */
    private boolean radianMode = true;
    
    public Calculator()
    {		
        mainForm = new Form("Ma\u0301y ti\u0301nh");
        settingsForm = new Form("Ca\u0300i \u0111\u0103\u0323t");
        formulaField = new TextField("C\u00f4ng th\u1ee9c:", null, 256, TextField.ANY);
        resultField = new TextField("K\u1ebft qu\u1ea3:", null, 256, TextField.ANY);
        mainForm.append(formulaField);
        mainForm.append(resultField);
        mainForm.addCommand(settingsCommand);
        mainForm.addCommand(convertCommand);
        mainForm.setCommandListener(this);
        mainForm.setItemStateListener(this);
        angleChoice = new ChoiceGroup("Ch\u00ea\u0301 \u0111\u00f4\u0323", Choice.EXCLUSIVE);
        angleChoice.append("Go\u0301c", null);
        angleChoice.append("Radian", null);
        // The initial selection mirrors radianMode, so the settings form opens with index 1
        // chosen.
        angleChoice.setSelectedIndex(1, radianMode);
        settingsForm.append(angleChoice);
        settingsForm.addCommand(startCommand);
        settingsForm.addCommand(exitCommand);
        settingsForm.setCommandListener(this);
    }

    public final void commandAction(Command command, Displayable screen)
    {
        if (command == exitCommand)
        {
            chen.AppContext.display.setCurrent(chen.AppContext.show);
        }
        else if (command == settingsCommand)
        {
            chen.AppContext.display.setCurrent(settingsForm);
        }
        else if (command == startCommand)
        {
            // Only index 1 counts as radians; any other selection makes trig functions take
            // degrees.
            radianMode = angleChoice.getSelectedIndex() == 1;
            chen.AppContext.display.setCurrent(mainForm);
        }
        else if (command == convertCommand)
        {
            chen.AppContext.display.setCurrent(new ResultScreen(mainForm).screen); 
        }
    }

    /**
     * Compares the operator on top of opStack with the incoming one. It returns 1 to push the
     * incoming operator, -1 to reduce the top first, and 0 when the two close together, such as
     * '#' with '#' or an opening bracket or function with ')'. The default label placed between
     * cases only applies when no case matches, so '(' and function codes reach it while '+', '-',
     * '*' and '/' reach their own cases.
     */
    private static int resolvePrecedence(double topOp, int currentOp)
    {
        switch((int)topOp)
        {
            // The '#' sentinel sits at the bottom: anything but another '#' is pushed on top of
            // it, and '#' meeting '#' breaks out to return 0.
            case 35:
                if(currentOp == 35) break;
                return 1;
            case 41: // ')'
                return -1;
            default:
                if(currentOp == 41)
                    return 0;
                return 1;
              
            // '*', '/', '(' and function codes (all below 5) go on top of '+' or '-'. Another '+'
            // or '-', a ')' or a '#' reduce it first, so equal precedence evaluates left to right.
            case 43: // '+'
            case 45: // '-'
                if(currentOp == 42 || currentOp == 47)
                    return 1;
                if(currentOp == 40)
                    return 1;
                if(currentOp < 5)
                    return 1;
                return -1;
              
            // '*' and '/' yield only to '(' and functions; anything else reduces them first. For
            // 2+3*4#, '*' is pushed over '+', then '#' reduces 3*4 and then 2+12, giving 14.
            case 42: // '*'
            case 47: // '/'
                if(currentOp == 40)
                    return 1;
                if(currentOp < 5)
                    return 1;
                return -1;
        }
        return 0;
    }

    /**
     * Evaluates formulaField's text in one left-to-right pass. A '#' byte is appended to the text
     * and also pushed as the bottom operator, so the final token forces every pending operator to
     * reduce.
     */
    private double evaluate()
    {
        valueStack = new DoubleStack();
        opStack = new DoubleStack();
        byte formulaBytes[] = formulaField.getString().getBytes();
        int formulaLen = formulaBytes.length + 1;
        // An empty formula returns 0 before the sentinel is pushed, so both stacks stay empty and
        // the caller shows 0.0 with no error.
        if(formulaLen <= 1)
            return 0.0D;
        byte paddedFormula[] = new byte[formulaLen];
        for(int i = 0; i < formulaLen - 1; i++)
            paddedFormula[i] = formulaBytes[i];

        paddedFormula[formulaLen - 1] = 35;
        opStack.push(35D);
        int pos = 0;
        while(pos < formulaLen)
        {
            int numLen = 0;
            // A number is a run of bytes above 47 and below 60, or '.'; numLen counts that run
            // from pos.
            for(int i = pos; i < formulaLen && (paddedFormula[i] > 47 && paddedFormula[i] < 60 || paddedFormula[i] == 46); i++)
                numLen++;

            if(numLen == 0)
            {
                // Implied multiplication: when '(' follows a byte from 48 to 89 or a ')' and is
                // not immediately closed, a '*' is pushed straight onto opStack, so 2(3) evaluates
                // as 2*3.
                if(pos > 0 && paddedFormula[pos] == 40 && (paddedFormula[pos - 1] < 90 && paddedFormula[pos - 1] > 47 || paddedFormula[pos - 1] == 41) && paddedFormula[pos + 1] != 41)
                    opStack.push(42D);
                int i = 0;
                // A run of bytes above 96 is read as a function name of length i. An i of 0 means
                // the byte at pos is a one-character operator.
                for(int j = pos; j < formulaLen && paddedFormula[j] > 96; j++)
                    i++;

                int currentOp = 0;
                if(i == 0)
                {
                    currentOp = paddedFormula[pos];
                } else
                {
                    // Names are matched on their leading bytes: sin, cos, tan and sqrt become
                    // codes 1 to 4, and any other word leaves currentOp at 0.
                    if(paddedFormula[pos] == 115 && paddedFormula[pos + 1] == 105 && paddedFormula[pos + 2] == 110)
                        currentOp = 1;
                    if(paddedFormula[pos] == 99 && paddedFormula[pos + 1] == 111 && paddedFormula[pos + 2] == 115)
                        currentOp = 2;
                    if(paddedFormula[pos] == 116 && paddedFormula[pos + 1] == 97 && paddedFormula[pos + 2] == 110)
                        currentOp = 3;
                    if(paddedFormula[pos] == 115 && paddedFormula[pos + 1] == 113 && paddedFormula[pos + 2] == 114 && paddedFormula[pos + 3] == 116)
                        currentOp = 4;
                }
                switch(resolvePrecedence(opStack.peek(), currentOp))
                {
                    case -1:
                        // Reduces while the top outranks the incoming operator. Arguments are
                        // evaluated left to right, so the first pop is the right operand and the
                        // second is the left, matching getResult's parameter order.
                        for(; resolvePrecedence(opStack.peek(), currentOp) == -1; valueStack.push(getResult(valueStack.pop(), valueStack.pop(), opStack.pop())));
                        // After reducing, a 0 means the incoming ')' or '#' has met its partner.
                        // The partner is popped and, if it is a function code, applied to the top
                        // value. Otherwise control falls through and pushes the incoming operator.
                        if(resolvePrecedence(opStack.peek(), currentOp) == 0)
                        {
                            if(!radianMode)
                                applyDegreeFunction();
                            else
                                applyRadianFunction();
                            break;
                        }
                        // 否则继续压入当前运算符

                    case 1:
                        opStack.push(currentOp);
                        break;

                    case 0:
                        if(!radianMode)
                            applyDegreeFunction();
                        else
                            applyRadianFunction();
                        break;
                }
                // Skips the name plus one more byte, so for sin(30) the '(' is consumed and the
                // function code itself waits for the matching ')'. For a one-byte operator this
                // advances pos by 1.
                pos += i + 1;
            } else
            {
                double value = 0.0D;
                double factor = 1.0D;
                // Leaves factor at 10 to the power of (digits before the point minus one). For
                // 12.5 the loop stops when the next byte is '.', leaving 10, and the digits then
                // add 10, 2 and 0.5.
                for(int i = pos; paddedFormula[i + 1] != 46 && i < (pos + numLen) - 1; i++)
                    factor *= 10D;

                for(int i = 0; pos + i < pos + numLen; i++)
                {
                    if(paddedFormula[pos + i] == 46)
                        continue;
                    value += (paddedFormula[pos + i] - 48) * factor;
                    factor /= 10D;
                }

                pos += numLen;
                valueStack.push(value);
            }
        }
        // Leftover values or operators are not checked here; itemStateChanged reads the stacks
        // after this returns.
        return valueStack.pop();
    }

    /**
     * Operands arrive right first because the caller pops them in that order. Division follows
     * double arithmetic, so dividing by zero gives an infinity or NaN rather than an exception,
     * and an unknown operator yields 0.
     */
    private double getResult(double rightVal, double leftVal, double operator)
    {
        switch((int) operator)
        {
            case 42: // '*'
                return leftVal * rightVal;

            case 43: // '+'
                return leftVal + rightVal;

            case 45: // '-'
                return leftVal - rightVal;

            case 47: // '/'
                return leftVal / rightVal;

            default:
                return 0.0D;
        }
    }

    /**
     * Pops the partner that closed with ')' or '#'. A function code takes the top value as
     * radians, while '(', '#' and any other code are simply discarded.
     */
    private void applyRadianFunction()
    {
        switch((int)opStack.pop())
        {
            case 1:
                valueStack.push(Math.sin(valueStack.pop()));
                break;

            case 2:
                valueStack.push(Math.cos(valueStack.pop()));
                break;

            case 3:
                valueStack.push(Math.tan(valueStack.pop()));
                break;

            case 4:
                valueStack.push(Math.sqrt(valueStack.pop()));
                break;

            case 35: // '#'
            case 40: // '('
                break;
        }
    }

    /**
     * Differs from applyRadianFunction only in that sin, cos and tan convert their argument from
     * degrees first; sqrt ignores the angle mode.
     */
    private void applyDegreeFunction()
    {
        switch((int)opStack.pop())
        {
            case 1:
                valueStack.push(Math.sin(Math.toRadians(valueStack.pop())));
                break;

            case 2:
                valueStack.push(Math.cos(Math.toRadians(valueStack.pop())));
                break;

            case 3:
                valueStack.push(Math.tan(Math.toRadians(valueStack.pop())));
                break;

            case 4:
                valueStack.push(Math.sqrt(valueStack.pop()));
                break;

            case 35: // '#'
            case 40: // '('
                break;
        }
    }

    /**
     * Re-evaluates only on edits to the formula field. If anything is left on either stack, as
     * with an unclosed "(2", the numeric result is overwritten with the fixed message.
     */
    public final void itemStateChanged(Item item)
    {
        if(item == formulaField)
        {
            resultField.setString(String.valueOf(evaluate()));
            if (!valueStack.isEmpty() || !opStack.isEmpty())
                resultField.setString("L\u00f4\u0303i");
        }
    }
}

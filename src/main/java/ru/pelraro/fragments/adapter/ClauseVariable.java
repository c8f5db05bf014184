/*
 * Evaluates one comparison clause of a custom plate condition as a Variable visitor. visit(int)
 * and visit(boolean) dispatch to the matching evaluate overload, which parses the stored string
 * value and compares the target with it. Integer targets accept all six clauses; boolean targets
 * accept only EQUAL and NOT_EQUAL. Any other clause raises VariableFormatException.
 */
package ru.pelraro.fragments.adapter;

import ru.pelraro.mailapp.markdown.variable.Variable;
import ru.pelraro.mailapp.markdown.variable.VariableFormatException;
import ru.pelraro.mailbox.content.CustomPlateInfo;

public class ClauseVariable implements Variable.Visitor {
    private final String value;
    private final CustomPlateInfo.Condition.Clause clause;

    public ClauseVariable(String value, CustomPlateInfo.Condition.Clause clause) {
        this.value = value;
        this.clause = clause;
    }

    public Boolean evaluate(int target) throws VariableFormatException {
        int value;
        // A non-numeric value surfaces as VariableFormatException instead of
        // NumberFormatException, so callers only handle one exception type.
        try {
            value = Integer.parseInt(this.value);
        } catch (NumberFormatException e) {
            throw new VariableFormatException("Value '" + this.value + "' is not a number");
        }

        boolean result;
        // The target is the left operand: with GREATER and value "5", target 7 yields true and
        // target 5 yields false.
        switch (clause) {
            case EQUAL:
                result = target == value;
                break;
            case NOT_EQUAL:
                result = target != value;
                break;
            case GREATER:
                result = target > value;
                break;
            case GREATER_OR_EQUAL:
                result = target >= value;
                break;
            case LESS:
                result = target < value;
                break;
            case LESS_OR_EQUAL:
                result = target <= value;
                break;
            default:
                throw new VariableFormatException("Unsupported clause " + clause);
        }
        return result;
    }

    @Override
    public Object visit(int data) throws VariableFormatException {
        return evaluate(data);
    }

    public Boolean evaluate(boolean target) throws VariableFormatException {
        // Boolean.valueOf gives true only for "true" ignoring case; any other text, such as "1" or
        // "yes", becomes false instead of failing.
        boolean value = Boolean.valueOf(this.value);
        boolean result;
        switch (clause) {
            case EQUAL:
                result = target == value;
                break;
            case NOT_EQUAL:
                result = target != value;
                break;
            default:
                throw new VariableFormatException("Unsupported clause " + clause);
        }
        return result;
    }

    @Override
    public Object visit(boolean data) throws VariableFormatException {
        return evaluate(data);
    }
}

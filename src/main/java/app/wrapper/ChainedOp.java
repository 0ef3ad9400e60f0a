/*
 * Pairs a wrapped ValueHolder with an Operation. apply runs the operation on two arguments and
 * returns this same object, so several calls can be chained, and unwrap returns the ValueHolder
 * passed to the constructor.
 */
package app.wrapper;

import app.operation.OperationArg;
import app.operation.Operation;

/**
 * 将链式操作的结果返回的包装器实现
 */
public class ChainedOp extends ValueHolder {

    private final Operation delegate;

    public ChainedOp(ValueHolder value, Operation delegate) {
        super(value);
        this.delegate = delegate;
    }

    public ValueHolder unwrap() {
        return (ValueHolder) getValue();
    }

    public ChainedOp apply(OperationArg arg0, OperationArg arg1) {
        this.delegate.apply(arg0, arg1);
        return this;
    }
}

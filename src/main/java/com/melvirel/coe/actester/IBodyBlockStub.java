package com.melvirel.coe.actester;

import com.eibus.soap.BodyBlock;

/**
 * This class represents the stub for the {@link BodyBlock} class.
 */
public interface IBodyBlockStub
{

    /**
     * This method clears the body block, returning it to the initial empty state.
     */
    public void clear();

    /**
     * This method sets the other {@link BodyBlock} to be after this one in the same transaction.
     * 
     * @param otherBody
     *        the other {@link BodyBlock} that will be set after this one.
     */
    public void setOtherBodyBlock(BodyBlock otherBody);

}

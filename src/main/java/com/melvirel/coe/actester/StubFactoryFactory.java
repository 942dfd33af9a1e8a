/*
 * Builds the stub factory by loading the implementation class named in IStubFactory.FACTORY_CLASS
 * and instantiating it reflectively.
 */
package com.melvirel.coe.actester;

public class StubFactoryFactory
{
    ////////////////////////////////////////////////////////////////////////////////////////
    // Factory methods
    ////////////////////////////////////////////////////////////////////////////////////////

    public static IStubFactory createStubFactory()
                                          throws InstantiationException, IllegalAccessException, ClassNotFoundException
    {
        // The class must be visible to IStubFactory's class loader, or ClassNotFoundException
        // propagates.
        Class factoryClass = IStubFactory.class.getClassLoader().loadClass(IStubFactory.FACTORY_CLASS);

        // Needs an accessible no-argument constructor.
        return (IStubFactory) factoryClass.newInstance();
    }
}

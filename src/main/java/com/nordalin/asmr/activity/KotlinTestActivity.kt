/*
 * Activity that inflates its layout on creation, then prints three lines to standard output: a
 * greeting from the nested Greeter, the Unit value, and the screen height.
 */
package com.nordalin.asmr.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.nordalin.asmr.R
import com.nordalin.asmr.utils.ScreenUtils

class KotlinTestActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_kotlin_test)

        val greeter = Greeter("kotlin")
        greeter.greet()

        // Unit's toString gives "kotlin.Unit", so that text is what gets printed.
        println(Unit)

        val screenHeight = ScreenUtils.getScreenHeight(this)

        println("屏幕的高度为---$screenHeight")
    }

    override fun onDestroy() {
        super.onDestroy()
        finish()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * greet reads name when it is called, so reassigning the var changes later greetings.
     */
    class Greeter(var name:String){
        fun greet(){
            println("Hello, $name")
        }
    }
}

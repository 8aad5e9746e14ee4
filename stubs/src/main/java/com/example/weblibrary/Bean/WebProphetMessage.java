// Stand-in for the 53kf web chat SDK written for this project: a message handed to the chat page
// (the app's code only turns it into JSON).
package com.example.weblibrary.Bean;

public class WebProphetMessage {
}

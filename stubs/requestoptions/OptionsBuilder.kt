// Stand-in for CameraX's capture-request options builder (requestoptions): the app adds no options.
package requestoptions

class OptionsBuilder
